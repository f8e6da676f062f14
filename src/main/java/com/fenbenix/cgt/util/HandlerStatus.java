package com.fenbenix.cgt.util;

/**
 * Integer codes passed through handler messages. Results use the 1000x range and requests or
 * actions use the 200xx range, so one switch can tell an outcome from a request kind.
 */
public class HandlerStatus {
	/**
	 * 操作执行成功
	 */
	public static final int HANDLE_OK=10001;
	/**
	 * 操作已经被用户中断或取消
	 */
	public static final int HANDLE_CANCEL=10000;
	
	/**操作未执行或执行失败*/
	public static final int HANDLE_FAIL=10002;
	
	/**操作未执行或执行中发生错误*/
	public static final int HANDLE_ERROR=10004;
	
	/**操作数据格式错误*/
	public static final int HANDLE_FORMATERROR=10005;
	
	/**
	 * Progress updates share the 1000x result range and sit between HANDLE_FAIL and HANDLE_ERROR
	 * in value.
	 */
	public static final int HANDLE_UPDATEPROGRESS=10003;


	/**
	 * Request codes are not declared in numeric order, so scan the whole list before choosing a
	 * new number. The lowest shown is GET_PIC_NEWS at 20000 and the highest is GET_SELFCENTER at
	 * 20044.
	 */
	public static final int REQUEST_LOGIN=20001;                    //登录接口
	public static final int REQUEST_GETPROBLEMCHECKLIST=20002;      //今日事件任务
	public static final int REQUEST_GETPROBLEMRECHECKLIST=20003;   //今日阅读任务
	public static final int REQUEST_GETPROBLEMHISTORY=20004;        //历史信息
	public static final int REQUEST_GETMESSAGECOUNTANDTOP=20005;    //阅读通知记录
	public static final int REQUEST_GETTASKCOUNTANDTOP=20006;       //阅读省局任务
	public static final int REQUEST_GETCONTACTLIST=20007;           //取联系人
	public static final int REQUEST_DATASYNC=20008;                 //数据同步接口
	public static final int REQUEST_GETMESSAGELIST=20010;           //取一条消息内容
	
	public static final int REQ_COMMON=20042;                       //通用操作：检查更新android版本，检查更新 ini配置，记录当前败情的操作记录
	public static final int REQUEST_CHECKCONFIG=20026;              //检查更新配置
	public static final int REQUEST_CHECKPACKAGE=20027;             //检查更新android客户端操作
	
	public static final int REQUEST_UPLOADCACHECASE=20025;          //上传缓存案件
	public static final int REQUEST_CASEATTACH=20021;            //取案件的附件列表
	public static final int REQUEST_LOGOUT=20019;                //登出
	public static final int REQUEST_TODAY_TASK=20024;          //今日任务
	
	public static final int SUBMIT_FIELDVALUE=20011;                //事件一体化web和app录入字段
	/**
	 * The three picture slots use consecutive codes 20012 to 20014, so slot n is SUBMIT_PICTURE0 +
	 * n.
	 */
	public static final int SUBMIT_PICTURE0=20012;                  //提交图片0
	public static final int SUBMIT_PICTURE1=20013;                  //提交图片1
	public static final int SUBMIT_PICTURE2=20014;                  //提交图片2
	public static final int SUBMIT_AUTIO=20015;                     //提交音频
	public static final int SUBMIT_VIDEO=20030; 
	public static final int GET_BARCODE=20029;                  //取条码
	public static final int GET_CASETYPE=20031;                  //取警情
	public static final int INVOKE_UIUPDATE=20016;                  //更新界面相关的字段显示状态
	public static final int SYNC_CASETYPEXML=20017;                 //同步案件类型xml文件
	
	public static final int SYNC_CASESTATUSXML=20018;               //同步缓存案件状态xml文件
	public static final int SYNC_CASEMODULEXML=20020;               //同步案件模块xml文件
	public static final int MAP_QUERYPART=20022;                    //D地图查询事件部件
	public static final int MAP_QUERYEVENT=20023;                    //D地图查询事件
	public static final int GET_NEWS=20032;                    //取公告列表
	public static final int POST_REGISTER=20033;                    //注册登录
	public static final int POST_LOGIN=20034;                    //登录
	public static final int POST_UPLOAD=20035;
	public static final int GET_SELFCENTER=20044;                    //获得自我
	public static final int GET_REALRESULT=20036;                    //获得真实
	public static final int POST_EDITOR_PERSON=20037;
	public static final int GET_NEWS_DTAIL=20038;                    //取公告详情
	public static final int UPDATE_PASSWORD=20039;                    //修改密码
	public static final int GET_PASSWORD=20040;                    //密码
	public static final int GET_DEAL_STATE=20041;                    //事件状态
	public static final int GET_PIC_NEWS=20000;
	
	public static final int DOWNLOAD_CHECKPACKAGE=20028;            //下载客户端
	
	public static final int DOWNLOAD_AVATAR=20043;                  //下载头像图片
	
}
