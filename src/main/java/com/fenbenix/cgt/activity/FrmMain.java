/*
 * Serves as the home screen: a grid of buttons opens other screens, while background threads talk
 * to the server and send their results back through baseHandler to handleMessage, which branches
 * on msg.what. doInit starts a GIS query thread, GPS, a polling loop that fetches message and task
 * counts each round and then reports whether the server answered, an optional one-off sync of case
 * type, status and module XML files, and a one-off config version check. A round where the server
 * answered leads to checkAndUploadCacheCase, which reads every locally cached case and hands each
 * to submitCase on its own thread. Those threads are kept in threadList so finishActivity can
 * refuse to close while an upload is still running. The shared state is the application-wide
 * config and database helper, which handleMessage updates or replaces when sync or config replies
 * arrive.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.GisUtil;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.NotificationCreater;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfig;
import com.fenbenix.cgt.util.config.CaseStatusConfig;
import com.fenbenix.cgt.util.config.CaseTypeConfig;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.DbExecuteHelper;
import com.fenbenix.cgt.util.config.DbHelper;
import com.fenbenix.peoplecg.R;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 城管通主页面
 */
public class FrmMain extends BaseActivity {

	/**
	 * Bundle key for a boolean extra: when the launching Intent carries it as true, doInit runs
	 * autoUpdateCacheData before the config check; a missing or false value leaves that sync off.
	 */
	public static final String NEEDAUTOUPDATEKEY = "NEEDAUTOUPDATEKEY";

	private View btn_ProblemInput;
	private View btn_ProblemCheck;
	private View btn_ProblemReCheck;
	private View btn_MapView;
	private View btn_ProblemHistory;
	private View btn_MyTask;
	private View btn_MsgAlert;
	private View btn_DataSync;
	private View btnDial;
	private View btn_Setting;
	private View btn_Help;
	private View btn_TakeOff;

	private LinearLayout layoutMessage;
	private LinearLayout layoutTask;
	private TextView txtMessage;
	private TextView txtTask;

	// 用户姓名
	private TextView txtUserName;

	// 后台获取消息条数消息循环
	private BaseThread msgTaskLoopThread;

	/**
	 * Set after the first failed poll round so the disconnect warning is logged once per outage
	 * rather than every round; a successful round clears it. For rounds fail, fail, ok, fail the
	 * warning is written twice.
	 */
	private boolean loggedDisconnect = false;

	/**
	 * Upload threads started by submitCase; checkCanFinishActivity prunes the ones that have
	 * stopped and blocks exit while any remain running.
	 */
	private List<BaseThread> threadList = new ArrayList<BaseThread>();

	@Override
	protected void onResume() {
		// Clearing the notification here removes the unread-count alert whenever this screen
		// returns to the foreground; the next poll round with a positive count can post it again.
		super.onResume();
		// 应用打开时关闭种类为图标资源的信息提醒
		NotificationCreater.closeNotification(this, R.drawable.main_icon_message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is never passed to super.onKeyDown, so leaving by back always goes through
		// the confirm dialog; every other key keeps the default handling and its return value.
		boolean returnResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当后退键点击时的代码
			Msg.confirm(this, "确认退出本系统？", "提示", new MsgCallback() {
				@Override
				public void callBack(Boolean isOK) {
					if (isOK == true) {
						// Passing true reopens LoginActivity after finishing; if an upload thread
						// is still running, finishActivity shows a notice instead and the screen
						// stays open.
						finishActivity(true);
					}
				}
			});
		} else {
			returnResult = super.onKeyDown(keyCode, event);
		}
		return returnResult;
	}

	@Override
	protected void addEventListener() {
		// Relies on setLayout having already looked up every view, or these calls would hit null;
		// all twelve buttons share btnClickListener, which tells them apart by reference.
		this.btn_ProblemInput.setOnClickListener(this.btnClickListener);
		this.btn_ProblemCheck.setOnClickListener(this.btnClickListener);
		this.btn_ProblemReCheck.setOnClickListener(this.btnClickListener);
		this.btn_MapView.setOnClickListener(this.btnClickListener);
		this.btn_ProblemHistory.setOnClickListener(this.btnClickListener);
		this.btn_MyTask.setOnClickListener(this.btnClickListener);
		this.btn_MsgAlert.setOnClickListener(this.btnClickListener);
		this.btn_DataSync.setOnClickListener(this.btnClickListener);
		this.btnDial.setOnClickListener(this.btnClickListener);
		this.btn_Setting.setOnClickListener(this.btnClickListener);
		this.btn_Help.setOnClickListener(this.btnClickListener);
		this.btn_TakeOff.setOnClickListener(this.btnClickListener);

		// The count panels reuse the matching button branch by calling the listener with that
		// button, so tapping the message panel behaves exactly like btn_MsgAlert and the task
		// panel like btn_MyTask.
		this.layoutMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickListener.onClick(btn_MsgAlert);
			}
		});
		this.layoutTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickListener.onClick(btn_MyTask);
			}
		});

	}

	/**
	 * 控件点击事件
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		// Each branch compares the clicked view by identity with a field, so a view that is none
		// of the twelve buttons falls through and starts nothing. Only btn_MapView consults
		// CgtConfig.MAP_TYPE; the input, check, recheck and history buttons always open
		// FrmMapSupMap.
		@Override
		public void onClick(View v) {

			// 问题录入
			if (v == btn_ProblemInput) {
				// 跳转至地图
				Intent intent = new Intent(FrmMain.this, FrmMapSupMap.class);
				startActivity(intent);
			}
			// 问题核查
			else if (v == btn_ProblemCheck) {
				// 跳转至地图
				Intent intent = new Intent(FrmMain.this, FrmMapSupMap.class);
				startActivity(intent);
			}
			// 问题复核
			else if (v == btn_ProblemReCheck) {
				// 跳转至地图
				Intent intent = new Intent(FrmMain.this, FrmMapSupMap.class);
				startActivity(intent);
			}
			// 切换至地图页面
			else if (v == btn_MapView) {
				// 根据地图类型选择地图页面
				Intent intent;
				// Calling equals on MAP_TYPE needs it to be non-null; any value other than
				// "supermap" selects the ArcGIS map page.
				if (CgtConfig.MAP_TYPE.equals("supermap")) {
					intent = new Intent(FrmMain.this, FrmMapSupMap.class);
				} else {
					intent = new Intent(FrmMain.this, FrmMapForArcGIS.class);
				}

				startActivity(intent);
			}
			// 问题历史
			else if (v == btn_ProblemHistory) {
				// 跳转至地图
				Intent intent = new Intent(FrmMain.this, FrmMapSupMap.class);
				startActivity(intent);
			}
			// 切换至我的任务界面
			else if (v == btn_MyTask) {
				Intent intent = new Intent(FrmMain.this, FrmMyTask.class);
				startActivity(intent);
			}
			// 切换至消息提醒界面
			else if (v == btn_MsgAlert) {
				Intent intent = new Intent(FrmMain.this, FrmMessageAlert.class);
				startActivity(intent);
			}
			// 切换至数据同步界面
			else if (v == btn_DataSync) {
				Intent intent = new Intent(FrmMain.this, FrmDataSync.class);
				startActivity(intent);
			}
			// 至通信录界面
			else if (v == btnDial) {
				Intent intent = new Intent(FrmMain.this, FrmContact.class);
				startActivity(intent);
			}
			// 切换至设置界面
			else if (v == btn_Setting) {
				Intent intent = new Intent(FrmMain.this, FrmSetting.class);
				startActivity(intent);
			}
			// 帮助按钮
			else if (v == btn_Help) {
				// 跳转至登录页面
				Intent intent = new Intent(FrmMain.this, LoginActivity.class);
				startActivity(intent);
			} else if (v == btn_TakeOff) {
				// 跳转至出勤页面
				Intent intent = new Intent(FrmMain.this, FrmTakeOff.class);
				startActivity(intent);
			}
		}

	};

	/**
	 * 消息事件处理方法
	 */
	@Override
	protected void handleMessage(Message msg) {

		// 判断消息条数返回
		if (msg.what == HandlerStatus.REQUEST_GETMESSAGECOUNTANDTOP) {
			// 成功
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// The count comes from getAllCount on the reply and the label shows it followed by
				// a multiplication sign, so 3 unread messages display as "3×". A count of 0 or
				// less still updates the label but posts no notification.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ResponseResult<List<MessageModel>> messageListItem = (ResponseResult<List<MessageModel>>) msg.obj;
					int messageCount = messageListItem.getAllCount();
					// 设置消息条数
					this.txtMessage.setText(messageCount + "×");

					if (messageCount > 0) {
						// 判断资源ID为图标显示通知是否已经开启
						String msgContent = "您有" + messageCount + "条未阅读的消息！";
						// The message and task branches post under the same icon resource, and the
						// poll sends the message reply first, so while isNotificationAvailable
						// reports that icon the task alert is skipped; with 3 messages and 2 tasks
						// only the message text may appear.
						if (!NotificationCreater
								.isNotificationAvailable(R.drawable.main_icon_message)) {
							Intent intent = new Intent(this,
									FrmMessageAlert.class);
							NotificationCreater.createNotification(this,
									intent, R.drawable.main_icon_message,
									msgContent, "城管通消息提醒", msgContent);
						}
					}
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				// 异常
				Msg.showInfo(this, "无法获取消息提醒数！");
			}
		}
		// 判断任务条数返回
		else if (msg.what == HandlerStatus.REQUEST_GETTASKCOUNTANDTOP) {
			// 成功
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ResponseResult<List<CaseModel>> taskListItem = (ResponseResult<List<CaseModel>>) msg.obj;
					int taskCount = taskListItem.getAllCount();
					// 设置任务数量
					this.txtTask.setText(taskCount + "×");

					if (taskCount > 0) {
						// 判断资源ID为图标显示通知是否已经开启
						String msgContent = "您有" + taskCount + "个待办任务！";
						if (!NotificationCreater
								.isNotificationAvailable(R.drawable.main_icon_message)) {
							Intent taskIntent = new Intent(this,
									FrmMessageAlert.class);

							NotificationCreater.createNotification(this,
									taskIntent, R.drawable.main_icon_message,
									msgContent, "城管通任务提醒", msgContent);
						}
					}
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				// 异常
				Msg.showInfo(this, "无法获取任务提醒数！");
			}
		}
		// 判断是否检查当前网络连接状态与服务器连接
		else if (msg.what == HandlerStatus.REQUEST_UPLOADCACHECASE) {
			// 服务可连接，提交所有缓存案卷
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// Upload runs only when both count requests in the round returned without
				// throwing; clearing the flag lets the next failure be logged again.
				checkAndUploadCacheCase();
				loggedDisconnect = false;
			}
			// 服务不可连接，记录日志
			else {
				if (!loggedDisconnect) {
					Log.w("Cgt.ConnectServer.Error", "与服务器连接已断开");
					loggedDisconnect = true;
				}
			}
		}
		// 判断是否需要自动更新缓存的code事件
		else if (msg.what == HandlerStatus.REQUEST_DATASYNC) {
			// 成功
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// On HANDLE_OK obj is a ResponseResult whose result is a String array: index 0
				// holds the case type XML, 1 the case status XML, 2 the case module XML. Index 1
				// is read only if index 0 is non-empty, and index 2 only if index 1 is non-empty
				// and the status write succeeded, so the array must be long enough for every entry
				// the chain reaches.
				String[] xmlResult = (String[]) ((ResponseResult<?>) msg.obj)
						.getResultObj();

				if (!StringUtils.isNullOrEmpty(xmlResult[0])) {
					// 更新案件类型配置档案
					CaseTypeConfig typeConfig = new CaseTypeConfig();
					typeConfig.inputNew(xmlResult[0]);
					typeConfig.setFileName("case_type_config.xml");
					// syncFinished ends up reflecting only the last write attempted. Type written
					// and status XML empty: status and module are skipped, the flag stays true and
					// the version is bumped. Type written but status write fails: the flag is
					// false and the failure notice shows, while the type file already written is
					// not rolled back.
					boolean syncFinished = false;

					try {
						// Only the type file is written with the encoding from
						// getTypeConfigEncoding; the status and module files use the no-argument
						// write. A swallowed IOException leaves syncFinished false, which stops
						// the later steps.
						typeConfig
								.write(ApplicationMain.getInstance()
										.getCgtConfig().getTypeConfigEncoding());
						syncFinished = true;
					} catch (IOException e) {
					}

					if (!StringUtils.isNullOrEmpty(xmlResult[1])
							&& syncFinished) {
						// 更新案件状态配置档案
						CaseStatusConfig statusConfig = new CaseStatusConfig();
						statusConfig.inputNew(xmlResult[1]);
						statusConfig
								.setFileName("case_status_config.xml");
						syncFinished = false;
						try {
							statusConfig.write();
							syncFinished = true;
						} catch (IOException e) {
						}

						if (!StringUtils.isNullOrEmpty(xmlResult[2])
								&& syncFinished) {
							// 更新功能模块案件状态转变配置档案
							CaseModuleConfig moduleConfig = new CaseModuleConfig();
							moduleConfig.inputNew(xmlResult[2]);
							moduleConfig
									.setFileName("case_module_config.xml");
							syncFinished = false;
							try {
								moduleConfig.write();
								syncFinished = true;
							} catch (IOException e) {
							}
						}
					}

					// After a full success the database version goes up by one, for example 4
					// becomes 5, and a new DbHelper for "cgtconfig.db" built with that number is
					// installed on the application object.
					if (syncFinished) {
						// 设置配置档完成版本号
						getCgtConfig().setDbVersion(
								getCgtConfig().getDbVersion() + 1);

						// 重新载入数据库对象
						getApplicationMain()
								.setDbHelper(
										new DbHelper(
												getApplicationMain(),
												"cgtconfig.db",
												null, getCgtConfig()
														.getDbVersion()));

						Msg.showInfo(this, "首次登录数据自动同步成功!");
					} else {
						Msg.showInfo(this, "首次登录数据自动同步失败!");
					}
				} else {
					// Empty type XML counts as failure even though the request itself succeeded.
					Msg.showInfo(this, "首次登录数据自动同步失败!");
				}
			}
			// 出错
			else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "首次登录数据自动同步过程中出现错误!");
			}
		}
		// 检查及更新配置文件事件
		else if (msg.what == HandlerStatus.REQUEST_CHECKCONFIG) {
			// 成功
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// 更新配置档案
				CgtConfig nowConfig = (CgtConfig) msg.obj;
				// Fields are copied only when the server version is strictly greater than the
				// local one: local 3 and server 4 copies everything below and shows the notice,
				// while server 3 or lower changes nothing and shows nothing. Requires obj to be a
				// non-null CgtConfig whenever arg1 is HANDLE_OK.
				if (nowConfig.getNowConfigVersion() > getCgtConfig()
						.getNowConfigVersion()) {
					getCgtConfig().setNowConfigVersion(
							nowConfig.getNowConfigVersion());
					getCgtConfig().setUploadImageLength(
							nowConfig.getUploadImageLength());
					getCgtConfig().setMsgTaskRequestSeparate(
							nowConfig.getMsgTaskRequestSeparate());
					getCgtConfig().setDutyGridLayerIndex(
							nowConfig.getDutyGridLayerIndex());
					getCgtConfig().setPartLayerIndex(
							nowConfig.getPartLayerIndex());
					getCgtConfig().setGridLayerIndex(
							nowConfig.getGridLayerIndex());
					getCgtConfig().setStreetLayerIndex(
							nowConfig.getStreetLayerIndex());
					getCgtConfig().setRequestUrl(
							nowConfig.getRequestUrl());
					getCgtConfig().setPictureSubmitUrl(
							nowConfig.getPictureSubmitUrl());
					getCgtConfig().setMapServiceUrl(
							nowConfig.getMapServiceUrl());
					getCgtConfig().setUploadEncoding(
							nowConfig.getUploadEncoding());
					getCgtConfig().setTypeConfigEncoding(
							nowConfig.getTypeConfigEncoding());
					getCgtConfig().setGpsReportTimer(
							nowConfig.getGpsReportTimer());
					getCgtConfig().setGpsReportLength(
							nowConfig.getGpsReportLength());
					getCgtConfig().setPageSize(
							nowConfig.getPageSize());

					Msg.showInfo(this, "配置信息已更新！");
				}
			}
			// 不成功
			else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "检查配置更新失败！");
			} else {
				Msg.showInfo(this, "检查配置更新出错！");
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {

	}

	@Override
	protected void setLayout() {
		initActivity();
		// Every findViewById below needs the content view set first, and all these views must be
		// assigned before addEventListener wires them.
		setContentView(R.layout.main);

		this.btn_ProblemInput = findViewById(R.id.btn_ProblemInput);
		this.btn_ProblemCheck = findViewById(R.id.btn_ProblemCheck);
		this.btn_ProblemReCheck = findViewById(R.id.btn_ProblemReCheck);
		this.btn_MapView = findViewById(R.id.btn_MapView);
		this.btn_ProblemHistory = findViewById(R.id.btn_ProblemHistory);
		this.btn_MyTask = findViewById(R.id.btn_MyTask);
		this.btn_MsgAlert = findViewById(R.id.btn_MsgAlert);
		this.btn_DataSync = findViewById(R.id.btn_DataSync);
		this.btnDial = findViewById(R.id.btnDial);
		this.btn_Setting = findViewById(R.id.btn_Setting);
		this.btn_Help = findViewById(R.id.btn_Help);
		this.btn_TakeOff = findViewById(R.id.btn_TakeOff);

		this.layoutMessage = (LinearLayout) findViewById(R.id.layoutMessage);
		this.layoutTask = (LinearLayout) findViewById(R.id.layoutTask);

		this.txtMessage = (TextView) findViewById(R.id.txtMessage);
		this.txtTask = (TextView) findViewById(R.id.txtTask);
		// 通过获取登录页面获取用户实体
		this.txtUserName = (TextView) findViewById(R.id.txtUserName);
		// 用户名设置
		this.txtUserName.setText("您好，"
				+ ApplicationMain.getInstance().getUserModel().getUserName()
				+ "!");

	}

	@Override
	protected void doInit() {
		// 启动自动获取背景点
		this.getBgPoints();
		// 启动GPS
		GpsManager.getGpsSingerton().startGps(this);
		// 启动消息和任务获取
		this.getMsgAndTask();

		// The threads started above run concurrently, as do the optional sync and config check
		// below, so their replies can reach handleMessage in any order; the null checks cover a
		// missing intent or missing extras.
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null
					&& bundle.getBoolean(FrmMain.NEEDAUTOUPDATEKEY, false)) {
				// 进行自动同步所有需要的配置文件
				autoUpdateCacheData();
			}
		}

		// 检查配置文件是否有更新
		autoCheckConfig();
	}

	@Override
	protected void doDestroy() {
		// 停止GPS
		GpsManager.getGpsSingerton().stopGps();

		// 停止消息轮询定义
		if (this.msgTaskLoopThread != null) {
			// Only the poll thread is interrupted here; an interrupt that arrives during its
			// Thread.sleep throws InterruptedException and breaks the loop.
			this.msgTaskLoopThread.interrupt();
		}
	}

	// -------------------------自定义方法--------------------------------

	/**
	 * 从GIS查询责任网格/背景点
	 */
	private void getBgPoints() {
		BaseThread baseThread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				GisUtil gisUtil = new GisUtil() {
					@Override
					public void queryFeature(String getUrl)
							throws IOException, JSONException {
						// nothing to do
					}
				};
				// Each IOException sleeps 180000 ms, three minutes, then counts one failure and
				// retries while the count is below 5; five straight failures therefore mean five
				// attempts and about fifteen minutes of waiting before the loop gives up.
				int requestCount = 0;
				while (this.getIsThreadGoing()) {
					try {
						gisUtil.queryFeature(getCgtConfig().getMapServiceUrl() + "/queryResults.json");
					} catch (IOException ex) {
						try {
							// 请求失败后等待三分钟再请求GIS服务器
							sleep(180000);
						} catch (InterruptedException e) {
							// An interrupt during the wait ends the thread and skips the remaining
							// retries.
							break;
						}
						ex.printStackTrace();
						requestCount += 1;
						if (requestCount < 5) {
							continue;
						}
					} catch (JSONException e) {
						// A JSONException is logged and falls through to the break below, so a
						// malformed reply is not retried; a query that succeeds also reaches that
						// break after one pass.
						Log.w("责任网格矢量查询", "查询责任网格矢量时无法格式化JSON字符串");
						e.printStackTrace();
					}
					break;
				}
			}
		};
		baseThread.start();
	}

	/**
	 * 循环取得消息和任务
	 */
	private void getMsgAndTask() {
		// runThread refers to the msgTaskLoopThread field rather than this; the field is assigned
		// here before start is called below, so the loop reads the thread that is actually
		// running.
		this.msgTaskLoopThread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				// Each round sends the message count, then the task count, then REQUEST_UPLOADCACHECASE. Because
				// REQUEST_UPLOADCACHECASE goes last, cached cases are uploaded only after both requests in that
				// round succeeded.
				while (msgTaskLoopThread.getIsThreadGoing()) {
					boolean canUploadCacheCase = true;

					// 获取消息
					Message msgMessage = msgTaskLoopThread.obtainMessage();
					// A null Message skips that request for the round without clearing
					// canUploadCacheCase, so the upload signal can still be sent as OK.
					if (msgMessage != null) {
						msgMessage.what = HandlerStatus.REQUEST_GETMESSAGECOUNTANDTOP;
						try {
							ResponseResult<List<MessageModel>> responseResult = Request
									.getRequest().getMessageCountAndTop(
											ApplicationMain.getInstance()
													.getUserModel()
													.getBgAdminId());
							msgMessage.arg1 = HandlerStatus.HANDLE_OK;
							msgMessage.obj = responseResult;
						} catch (Exception ex) {
							// Any failed request in this round marks the server as unreachable for
							// the REQUEST_UPLOADCACHECASE message.
							canUploadCacheCase = false;
							// On failure obj stays unset; handleMessage reads obj only under
							// HANDLE_OK and checks it for null there.
							msgMessage.arg1 = HandlerStatus.HANDLE_ERROR;
							ex.printStackTrace();
						}
						msgTaskLoopThread.sendMessage(msgMessage);
					}

					// 获取任务
					Message msgTask = msgTaskLoopThread.obtainMessage();
					if (msgTask != null) {
						msgTask.what = HandlerStatus.REQUEST_GETTASKCOUNTANDTOP;
						try {
							ResponseResult<List<CaseModel>> responseResult = Request
									.getRequest().getTaskCountAndTop(
											ApplicationMain.getInstance()
													.getUserModel()
													.getBgAdminId());
							msgTask.arg1 = HandlerStatus.HANDLE_OK;
							msgTask.obj = responseResult;
						} catch (Exception ex) {
							canUploadCacheCase = false;
							msgTask.arg1 = HandlerStatus.HANDLE_ERROR;
							ex.printStackTrace();
						}
						msgTaskLoopThread.sendMessage(msgTask);
					}

					// 检查当前连接状态是否可用
					Message msgUploadCache = msgTaskLoopThread.obtainMessage();
					if (msgUploadCache != null) {
						msgUploadCache.what = HandlerStatus.REQUEST_UPLOADCACHECASE;
						if (canUploadCacheCase) {
							// 与服务器交互成功
							msgUploadCache.arg1 = HandlerStatus.HANDLE_OK;
						} else {
							// 与服务器交互失败
							msgUploadCache.arg1 = HandlerStatus.HANDLE_ERROR;
						}
						msgTaskLoopThread.sendMessage(msgUploadCache);
					}

					try {
						// The interval is getMsgTaskRequestSeparate seconds converted to
						// milliseconds, for example 30 gives 30000 ms; it is reread every round,
						// so a value changed by a REQUEST_CHECKCONFIG reply applies from the next
						// sleep.
						Thread.sleep(getCgtConfig()
								.getMsgTaskRequestSeparate() * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};
		this.msgTaskLoopThread.start();
	}

	/**
	 * 检查并上传缓存案卷
	 */
	private void checkAndUploadCacheCase() {
		// 进行本地缓存案卷的提交
		getDbHelper().exeSql(new DbExecuteHelper() {
			public void exeSqlMethod(SQLiteDatabase db) {
				List<CaseModel> cacheCaseList = new ArrayList<CaseModel>();

				// 查询数据库中所有缓存案卷
				Cursor searchCursor = db
						.rawQuery(
								MessageFormat
										.format("select rowId,id,caseId,caseTypeId,caseTypeName,caseLClassId,caseLClassName,caseSClassId,caseSClassName,caseModuleId,caseModuleName,caseAddress,caseSituation,caseLongitude,caseLatitude,casePartNum,caseGrid,dispatchRequire,dealResult,endTime,startTime,caseStatusId,caseStatusName,leaveTime,jbpmid,startTimeDate,startTimeTime,returnCheckMemo,dept1,dept2,dept3 from {0}",
												"casemodel"),
								null);

				// An empty table leaves the list empty and no upload thread starts.
				if (searchCursor.getCount() > 0) {
					while (searchCursor.moveToNext()) {
						CaseModel caseModel = new CaseModel(
								searchCursor.getString(0),
								searchCursor.getString(1),
								searchCursor.getString(2),
								searchCursor.getString(3),
								searchCursor.getString(4),
								searchCursor.getString(5),
								searchCursor.getString(6),
								searchCursor.getString(7),
								searchCursor.getString(8),
								searchCursor.getString(9),
								searchCursor.getString(10),
								searchCursor.getString(11),
								searchCursor.getString(12),
								searchCursor.getString(13),
								searchCursor.getString(14),
								searchCursor.getString(15),
								searchCursor.getString(16),
								searchCursor.getString(17),
								searchCursor.getString(18),
								searchCursor.getString(19),
								searchCursor.getString(20),
								searchCursor.getString(21),
								searchCursor.getString(22),
								searchCursor.getString(23),
								searchCursor.getString(24),
								searchCursor.getString(25),
								searchCursor.getString(26),
								searchCursor.getString(27),
								searchCursor.getString(28),
								searchCursor.getString(29),
								searchCursor.getString(30));
						cacheCaseList.add(caseModel);
					}
				}

				searchCursor.close();

				// 异步提交缓存案卷
				if (cacheCaseList.size() > 0) {
					// Each cached case gets its own upload thread, so cases are submitted in
					// parallel and finish in no fixed order.
					for (final CaseModel caseModel : cacheCaseList) {
						submitCase(caseModel);
					}
				}
			}
		});
	}

	/**
	 * 提交当前案件
	 */
	private void submitCase(final CaseModel toSubmitCase) {
		BaseThread thread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				try {
					// The department sent is dept3 when it is non-empty; when dept3 is null or
					// empty, dept2 is sent instead.
					ResponseResult<String[]> responseResult = Request
							.getRequest()
							.inputNewCase(
									ApplicationMain.getInstance().getUserModel()
											.getBgAdminId(),
									toSubmitCase.getCaseTypeId(),
									toSubmitCase.getCaseLClassId(),
									toSubmitCase.getCaseSClassId(),
									toSubmitCase.getCaseModuleId(),
									toSubmitCase.getCaseAddress(),
									toSubmitCase.getCaseSituation(),
									toSubmitCase.getCaseLongitude(),
									toSubmitCase.getCaseLatitude(),
									toSubmitCase.getCasePartNum(),
									toSubmitCase.getCaseGrid(),
									StringUtils.isNullOrEmpty(toSubmitCase
											.getDept3()) ? toSubmitCase
											.getDept2() : toSubmitCase
											.getDept3(), "1");
					// The local row is deleted only after the server reports success; an
					// unsuccessful reply or an exception leaves it in place, so a later successful
					// poll round submits it again.
					if (responseResult.isSuccess()) {
						// 删除数据库中的缓存案卷
						getDbHelper().exeSql(new DbExecuteHelper() {
							@Override
							public void exeSqlMethod(SQLiteDatabase db) {
								db.delete("casemodel", " rowid= ?",
										new String[] { toSubmitCase.getRowId() });
							}
						});

						// 自动提交图片
						String[] result = responseResult.getResultObj();
						if (result != null) {
							// result[0] is used as the picture id and result[1] as the event id,
							// both trimmed; images are then submitted in list order with their
							// index i as the sequence number, followed by the audio file if it
							// exists on disk.
							String pictureId = result[0].trim();
							String eventId = result[1].trim();

							List<String> imgCacheList = Request.getRequest()
									.getCacheImage(toSubmitCase.getRowId());
							String audioPath = Request.getRequest()
									.getCacheAudio(toSubmitCase.getRowId());

							if (imgCacheList.size() > 0) {
								for (int i = 0; i < imgCacheList.size(); i++) {
									Request.getRequest().submitImage(
											imgCacheList.get(i), pictureId, i,
											eventId);
								}
							}

							if (new File(audioPath).exists()) {
								Request.getRequest().submitAudio(audioPath,
										pictureId, eventId);
							}

							// 最后删除所有图片/录音的缓存对象
							Request.getRequest()
									.saveImageCache(null, eventId,
											toSubmitCase.getRowId());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block whether the submit succeeded, failed or threw;
				// checkCanFinishActivity keeps blocking exit for as long as getIsThreadGoing
				// reports this thread running.
				interrupt();
			}
		};
		thread.start();
		// Recorded only after start; finishActivity consults this list through
		// checkCanFinishActivity.
		this.threadList.add(thread);
	}

	/**
	 * 关闭当前Activity
	 * 
	 * @param needShowLogin
	 */
	public void finishActivity(boolean needShowLogin) {
		if (checkCanFinishActivity()) {
			// finish is called before LoginActivity is started; with needShowLogin false the
			// screen just closes.
			this.finish();
			if (needShowLogin) {
				// 跳转至登录页面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		} else {
			Msg.showInfo(this, "正在上报案卷中，暂时无法退出程序！");
		}
	}

	/**
	 * 检测是否可以关闭当前窗口
	 * 
	 * @return
	 */
	private boolean checkCanFinishActivity() {
		boolean canFinish = true;
		// Walks the list from the end so removing index i cannot shift entries not yet visited;
		// null or stopped threads are removed, and any thread still going makes the result false.
		// With [running, stopped] the stopped one is removed and false is returned; with [stopped]
		// the list empties and true is returned, as it is for an empty list.
		for (int i = this.threadList.size() - 1; i >= 0; i--) {
			BaseThread thread = this.threadList.get(i);
			if (thread != null && thread.getIsThreadGoing()) {
				canFinish = false;
			} else {
				this.threadList.remove(i);
			}
		}
		return canFinish;
	}

	/**
	 * 自动进行案卷类型/状态等配置档案的更新，多用于用户首次登录自动更新数据
	 */
	private void autoUpdateCacheData() {
		BaseThread threadAutoUpdate = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = obtainMessage();
				msg.what = HandlerStatus.REQUEST_DATASYNC;
				try {
					ResponseResult<String[]> responseResult = Request
							.getRequest().startDataSync(null);
					// isSuccess maps to HANDLE_OK, isHadError to HANDLE_ERROR and anything else to
					// HANDLE_FAIL; the REQUEST_DATASYNC branch of handleMessage shows no notice
					// for HANDLE_FAIL.
					if (responseResult.isSuccess()) {
						msg.arg1 = HandlerStatus.HANDLE_OK;
					} else if (responseResult.isHadError()) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					} else {
						msg.arg1 = HandlerStatus.HANDLE_FAIL;
					}
					msg.obj = responseResult;
				} catch (Exception e) {
					// On an exception obj stays unset. The handler reads obj only for HANDLE_OK.
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
				}
				sendMessage(msg);
			}
		};
		threadAutoUpdate.start();
	}

	/**
	 * 自动检查更新配置档案
	 */
	private void autoCheckConfig() {
		BaseThread updateThread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = obtainMessage();
				msg.what = HandlerStatus.REQUEST_CHECKCONFIG;
				try {
					// The local config version is sent with the request; handleMessage compares
					// versions again and applies nothing unless the returned one is strictly
					// greater.
					ResponseResult<CgtConfig> responseResult = Request
							.getRequest().checkAndGetNewConfig(
									getCgtConfig().getNowConfigVersion());
					if (responseResult.isSuccess()) {
						msg.arg1 = HandlerStatus.HANDLE_OK;
					} else if (responseResult.isHadError()) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					} else {
						msg.arg1 = HandlerStatus.HANDLE_FAIL;
					}
					// obj is set for every reply, but the handler casts it to CgtConfig only on
					// HANDLE_OK.
					msg.obj = responseResult.getResultObj();
				} catch (Exception e) {
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
				}
				sendMessage(msg);
			}
		};
		updateThread.start();
	}

}
