/*
 * Shows the reports fetched for the user id from ConfigLoader in a pull-to-refresh list, split
 * across five status tabs. Each tab's index serves as its radio button id, its cache key and the
 * type code sent with each request. setLayout builds the tabs and checks the first one, which runs
 * onCheckedChanged and the first doGet. Each request records its tab in the Message, and
 * handleMessage appends the parsed page to the visible list, or to that tab's cache if the user
 * has since switched tabs. Switching tabs saves the visible rows, page number and end-of-data
 * flag, then either restores the target tab's saved values or fetches its page 1.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.huhuo.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.PagModel;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.Parser;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MyReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,XListView.IXListViewListener
{
	private XListView xlistView;
	private RadioGroup groupdept =  null;
	

	private BaseThread thread;
	
	//处理结果listvie的适配器
	private SimpleAdapter problemsAdapter;
	
	//处理结果listvie的数据
	private List<HashMap<String, String>> problems=new ArrayList<HashMap<String, String>>();
	
	
	/**
	 * Built from the configured request URL when the activity instance is created.
	 */
	private String problemUrl=ApplicationMain.getInstance().getCgtConfig().getRequestUrl()+"admin/interData/mobileClient/getSelfReportInfo";
	
	private String pageTotalCount;
	private int pathCount;
	
	/**
	 * True from a pull gesture until loadFinish. Its negation is passed as isShow, so requests
	 * started by a pull use the list's header and footer instead of the progress dialog.
	 */
	private boolean isRefresh=false;
	
	/**
	 * Read once in setLayout and sent as userNum with every request.
	 */
	private String userNum =null;
	
	 //类型  0：全部   1：待受理  2：未受理 3：处理中 4：已处理 
	private String type="0";
	//分页页码
	private int currentPage=1;
	//请求条数
	private int currentPageCount=10;
	 //是否没有更多数据标记
	 private String curNoData="0";
	 
	 /**
	  * Rows per tab, keyed "0" to "4". The current tab's entry is only written when the user
	  * leaves that tab, while late replies for a hidden tab are appended here directly.
	  */
	 private HashMap<String,List<HashMap<String, String>>> cacheList = new HashMap<String,List<HashMap<String, String>>>();
	 
	 /**
	  * Saved state per tab as a three-item list of type, currentPage and curNoData, read back by
	  * position in onCheckedChanged.
	  */
	 private  HashMap<String,ArrayList<String>> cacheState = new HashMap<String,ArrayList<String>>();
		
		
	 /**
	  * Tab labels. The array index becomes each radio button's id and the type code, so the order
	  * must match the type codes listed above.
	  */
	 private String[] tabAr =  {"全部","待受理","未受理","处理中","已处理"};
	

	/**
	 * initDeptH runs after the group listener is attached, because checking the first tab is what
	 * starts the first request.
	 */
	protected void setLayout() 
	{
		initActivity();
		setContentView(R.layout.activity_my_report);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText("处理结果");
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);
		
			
		ConfigLoader configloader =new ConfigLoader();
		
		userNum = configloader.getUserId();

		// 状态选项卡
		 groupdept = (RadioGroup)this.findViewById(R.id.dept_group);
		 groupdept.setOnCheckedChangeListener(this); 
		 
		 
		ApplicationMain.setRate(this);
		
		//加载动态横向的可见tab栏
		initDeptH();
		
		//加载下拉更多list
		xlistView=(XListView)findViewById(R.id.listview);
		// Applies curNoData to the footer. At this point it holds the value set when initDeptH
		// checked the first tab.
		setLoadMoreState();
		
		//处理listview
		problemsAdapter = new SimpleAdapter(this, problems, R.layout.rule_item, new String[] { "content","siteTime"},
				new int[] { R.id.tv_content5, R.id.tv_content6 });
		xlistView.setAdapter(problemsAdapter);
	}
	/**
	 * 注册相关
	 */
	protected void addEventListener()
	{
		xlistView.setOnItemClickListener(onItemClickListener);
		//刷新
		xlistView.setXListViewListener(this);
	}
	
	/**
	 * 初始化代码
	 */
	protected void doInit() 
	{

	}
	
	/**
	 * 上下文进度框取消
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) 
	{
		if(thread!=null)
		{
			// Stops the worker held in thread, if one is set, when the user cancels the progress
			// dialog.
			thread.interrupt();
		}
	}
	
	/**
	 * 状态选项卡的侦听器，切换时缓存当前列表并恢复或加载目标列表
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		
		// Also fires when initDeptH checks the first tab, while type is still "0" and every cache
		// is empty. That call saves empty state and requests page 1.
		RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
	    if (checkedButton != null)
	    {  
	    	// 滚动列表的标记
	    	isRefresh = false;
	    	
	    	// 保存当前选项卡的状态
	    	ArrayList<String> preList = cacheState.get(type);
	    	// The state list is reused in place, and its three items are read back by position
	    	// when the user returns to this tab.
	    	preList.clear();
	    	preList.add(type);
	    	preList.add( currentPage+"");
	    	preList.add( curNoData );
	    	// 保存当前选项卡的数据
		    	cacheList.get(type).clear();
		 	// Copies the rows rather than storing problems itself, because problems is cleared
		 	// next and is the list the adapter shows.
		 	cacheList.get(type).addAll(problems);
		    	
		    	problems.clear();
		    	// The first tab is checked in initDeptH, before the adapter is made.
		    	if(problemsAdapter!=null)
		    		problemsAdapter.notifyDataSetChanged();
		    	// Radio button ids are set to the tab index in initDeptH, so checkedId+"" is both
		    	// the cache key and the type code sent to the server, e.g. "3" for 处理中.
		    	List<HashMap<String, String>> curList = cacheList.get(checkedId+"");
		    	// Only a non-empty cache counts as visited, so a tab left with zero rows is
		    	// fetched again from page 1.
		    	if(null!=curList&&curList.size()>0){
		    	// 拿状态
			    	ArrayList<String> oldState = cacheState.get(checkedId+"");
			    	// oldState.get(0) equals checkedId+"", since it was saved from type while that
			    	// tab was current.
			    	type = oldState.get(0);
			    	currentPage = Integer.parseInt(oldState.get(1));
			    	curNoData = oldState.get(2);
			    	problems.addAll(cacheList.get(checkedId+""));
			    	problemsAdapter.notifyDataSetChanged();
			    	// Restores the footer to this tab's saved end-of-data flag.
			    	setLoadMoreState();
		    	}else{
		    	type = checkedId+"";
		    	currentPage = 1;
		    	curNoData = "0";
		    	// doGet always passes isShow as true, so a first visit to a tab shows the progress
		    	// dialog.
		    	doGet();
		    	}
	    }
	}
	
	  /**
	   * Rebuilds the five tabs from tabAr and gives every tab an empty cache and state entry.
	   * These entries must exist before the first tab is checked, because onCheckedChanged reads
	   * them without null checks.
	   */
	  private void initDeptH(){
		  	groupdept.removeAllViews();
		  	cacheList.clear();
			for(int m=0;m<tabAr.length;m++){
				// The tab height is 50 scaled by ApplicationMain.RATE; for example, a RATE of 1.5
				// gives 75 pixels.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(50.0 * ApplicationMain.RATE));
				RadioButton rb = new RadioButton(this);
				rb.setId(m);
				rb.setText(tabAr[m]);
				rb.setTag(m);
				// The transparent button drawable hides the radio circle, so each tab shows only
				// its background and text.
				rb.setButtonDrawable(android.R.color.transparent);
				rb.setBackgroundResource(R.drawable.radiobtnlocal);
				rb.setGravity(Gravity.CENTER);
				rb.setTextColor(getResources().getColorStateList(R.color.color_radiobutton));
				groupdept.addView(rb,params);
				
				cacheList.put(m+"", new ArrayList<HashMap<String, String>>());
				cacheState.put(m+"", new ArrayList<String>());
			}
			// Checking the first tab is what runs onCheckedChanged for tab "0".
			RadioButton  firstButton =   (RadioButton) groupdept.findViewById(0);
			firstButton.setChecked(true);
	    }
	    
	  
	  
	  // 刷新事件
	  @Override
		public void onRefresh() {
			// Clears the visible rows and resets paging to page 1 before asking again. The
			// pull-load footer is re-enabled because the end-of-data flag is reset as well.
			problems.clear();
			problemsAdapter.notifyDataSetChanged();
		
			isRefresh = true;
			currentPage=1;
			curNoData = "0";
			xlistView.setPullLoadEnable(true);
			RequestParams params = new RequestParams();
			params.put("userNum", userNum );
			params.put("type", type );
			params.put("currentPage", currentPage );
			params.put("currentPageCount", currentPageCount );
			// isShow is false here, so the response ends with loadFinish instead of closing a
			// dialog.
			doGetReports(problemUrl,"处理结果",params,!isRefresh);
		}

	  @Override
		public void onLoadMore() {
			isRefresh = true;
			
			// Advances the page before the request, so the reply's rows are appended after those
			// already shown.
			currentPage++;
			RequestParams params = new RequestParams();
			params.put("userNum", userNum );
			params.put("type", type );
			params.put("currentPage", currentPage );
			params.put("currentPageCount", currentPageCount );
			doGetReports(problemUrl,"处理结果",params,!isRefresh);
		}
	  
	
	
	
	  /**
		 * 获取任务列表请求
		 * 
		 * @param url
		 * @param title
		 * @param params
		 * @param isShow
		 */
		private void doGetReports(String url, String title, RequestParams params, boolean isShow) {
			// obtainMessage ties the message to baseHandler, so sendMessage in the callback
			// delivers it to handleMessage on the handler's thread.
			final Message message = baseHandler.obtainMessage();
			// The tab asked for, so a reply that comes after a tab switch goes to that tab's cache.
			message.arg2 = Integer.parseInt(type);
			if (isShow)
				showProgress("正在加载中。。。", title);

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			// The timeout is in milliseconds, so 25000 is 25 seconds.
			asyncHttpClient.setTimeout(25000);
			asyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] result) {
					message.what = HandlerStatus.REQ_COMMON;
					String res = new String(result);
					// An empty body sends no message, so no rows are added, and the footer is
					// turned off so no further page is requested.
					if (!TextUtils.isEmpty(res)) {
						PagModel pgModel = Parser.getParser().parserPagJson(res);
	                	message.arg1 = HandlerStatus.HANDLE_OK;
	                	message.obj = pgModel ;
	                	baseHandler.sendMessage(message);
					} else
						xlistView.setPullLoadEnable(false);

					// isShow picks how loading ends: the dialog it opened, or the list's refresh
					// header and footer.
					if (!isShow)
						loadFinish();
					else
						closeProgress();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (!isShow)
						loadFinish();
					else
						closeProgress();
					// After a failure, loading more stays off until onRefresh or a restored tab's
					// state turns it back on.
					xlistView.setPullLoadEnable(false);
				}
			});
		}
		
		private void loadFinish(){
			// The pull gesture, if any, has ended.
			isRefresh = false;
			String time = ActivityTools.getSimpleDateFormat().format(new Date());
			xlistView.setRefreshTime(time);//设置刷新时间
			xlistView.stopRefresh();		
			xlistView.stopLoadMore();
		}
		
	  /**
		 * 事件处理
		 */
		@Override
		protected void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerStatus.REQ_COMMON:
	
				if (msg.arg1 == HandlerStatus.HANDLE_OK) 
				{
					if(msg.obj!=null)
					{
						PagModel pm = (PagModel) msg.obj;
						// A reply for a tab left while it loaded adds its rows to that tab's cache.
						if (!type.equals(msg.arg2 + "")) {
							// The break leaves the visible list and the current tab's paging
							// untouched.
							cacheList.get(msg.arg2 + "").addAll(pm.getDataList());
							break;
						}
						
						String pageTotleCount = pm.getTotalCount();
						// Counts the rows shown once this page is added, at 10 rows per page; for
						// example, page 3 with 4 rows gives 2*10+4 = 24.
						int pathCount=(currentPage-1)*10+pm.getDataList().size();
						problems.addAll(pm.getDataList());
						
						//刷新后是不是有更多的标记
						int pageTotleCountValue=Integer.parseInt(pageTotleCount.trim());
						// Reaching the server's total marks the end. With a total of 24, the
						// example above sets curNoData to "1" and disables loading more. The
						// message only appears beyond one page, so a first page of 7 rows out of 7
						// ends without it.
						if (pathCount>=pageTotleCountValue){
							if(pathCount > 10){
								Msg.showInfo(this,"没有更多记录了！");
							}
							// 没有更多数据
							curNoData = "1";
		 					setLoadMoreState();
						}
						problemsAdapter.notifyDataSetChanged();
						
					
					}
					else
					{
						Msg.showInfo(this,"获取我的任务列表时出错,请稍候重试！");
					}
				}
	
				break;
			}
		}	
		
		// 根据是否还有更多数据设置上拉加载
				private void setLoadMoreState() {
					if("1".equals(curNoData)){
						xlistView.setPullLoadEnable(false);
					}else{
						xlistView.setPullLoadEnable(true);
					}
				}
		/**
		 * 按当前类型和页码获取任务列表
		 */
		private void doGet() {
			// Used on tab switches. It sends the type and page held in the fields and always shows
			// the progress dialog.
			RequestParams params = new RequestParams();
			params.put("userNum", userNum );
			params.put("type", type );
			params.put("currentPage", currentPage );
			params.put("currentPageCount", currentPageCount );
			doGetReports(problemUrl,"处理结果",params,true);
		}

	/**
	 * 事件监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			Intent intent=new Intent(MyReportActivity.this, ReportDetailActivity.class);
			// List positions include the XListView header row, so item data is at position-1.
			intent.putExtra("ob", (Serializable)problems.get(position-1));
			startActivity(intent);
		}
	};
	
	

}
