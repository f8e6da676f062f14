/*
 * Runs the personal center screen: it shows the login state, user name and avatar, and a list of
 * rows that lead to favourites, reports, password change, version check, cache clearing, network
 * settings, feedback, rules and a timed close of the app. An avatar change moves through
 * onActivityResult by request code. The camera or gallery result starts a crop, and the crop's
 * bitmap is saved to a file and posted to the upload URL. Background work such as the case-count
 * query, the version check and the avatar download posts Messages to baseHandler, and
 * handleMessage here switches on their what and arg1. The APK download uses its own handler to
 * drive a horizontal ProgressDialog. The timed-close state is kept in both the "alarmId"
 * preference and the alarmIndex field, and setContent7, shutDownByTime and cancelAlarm keep the
 * two in step.
 */
package com.fenbenix.cgt.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.file.util.FileUtil;
import com.fenbenix.cgt.model.SelfCenter;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.request.DownLoadingProgress;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.DataCleanManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.HttpRequestTools;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.NetWorkManager;
import com.fenbenix.cgt.util.Parser;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterPersonActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView user_photo_img;
	private TextView user_name_tv;
	private Button user_login_btn;
	private RelativeLayout rela_item0, rela_item1, rela_item2, rela_item3,
			rela_item4, rela_item5, rela_item6,rela_item7,rela_item8;
	private TextView tv_content7;
	/**
	 * Replaced by a fresh instance in setLayout. It supplies the last user name and user id, and
	 * it stores the alarmId value.
	 */
	ConfigLoader configloader = new ConfigLoader();
	/**
	 * Built once per instance from the config URL. apkVersionUrl below is static, so it is fixed
	 * when the class first loads, and later config changes do not reach it.
	 */
	private String upLoadAvatarUrl = ApplicationMain.getInstance().getCgtConfig().getRequestUrl()+ "admin/interData/mobileClient/headImgUpload";
	private static String apkVersionUrl = ApplicationMain.getInstance().getCgtConfig().getRequestUrl()+"admin/interData/mobileClient/apkVersion";
	/**
	 * Path that FileUtil.saveFile returns for the cropped avatar. It is handed to sendImage as the
	 * upload file.
	 */
	private String urlpath;
	/**
	 * These request codes are told apart only in onActivityResult, so they must stay distinct from
	 * each other.
	 */
	private static final int LOGIN_REQUEST_CODE = 101;
	private static final int GALLERY_REQUEST_CODE = 5;
	private static final int CAMERA_REQUEST_CODE = 4;
	private static final int CROP_REQUEST_CODE = 3;
	/**
	 * The camera writes to this name under external storage, and the CAMERA_REQUEST_CODE branch
	 * crops from the same name. onContextItemSelected and onActivityResult must agree on it.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	private int[] photoAr = { R.drawable.photo01, R.drawable.photo01,
			R.drawable.photo02, R.drawable.photo03, R.drawable.photo04,
			R.drawable.photo05, R.drawable.photo06, R.drawable.photo07,
			R.drawable.photo08, R.drawable.photo09, R.drawable.photo10,
			R.drawable.photo11, R.drawable.photo12 };
	/**
	 * -1 means no timed close is pending. Values 0..4 are the option index picked in
	 * shutDownByTime. The field is reloaded from the "alarmId" preference in setContent7.
	 */
	private int alarmIndex = -1;
	/**
	 * Configured in setLayout with a disk cache under LOCAL_PATH. display() loads a head-image URL
	 * into an ImageView and shows photo01 while loading and on failure.
	 */
	public FinalBitmap finalBitmap;
	

	/**
	 * Item ids for the avatar context menu built in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private static final int MENUID_CAMERA = Menu.FIRST;
	private static final int MENUID_ALBUMS = Menu.FIRST + 1;
	@Override
	protected void onResume() {
		// Runs each time the screen returns, including after LoginActivity.launch. That launch is
		// not started for a result, so this refresh is what shows the new login state.
		super.onResume();
		// 用户上次登录的信息
		if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
			user_login_btn.setText("登录/注册");
			user_name_tv.setText("未登录");
		} else {
			user_login_btn.setText("注销登录");
			user_name_tv.setText(configloader.getLastUserName());
		}
		// Re-reads alarmId so the timed-close row matches an alarm saved by an earlier instance of
		// this screen.
		setContent7();
		if (ApplicationMain.getInstance().getCgtConfig().isLogin()) {
			if (!TextUtils.isEmpty(ApplicationMain.getInstance().getUserModel().getHeadImg())) {
				// The avatar is loaded only when the user is logged in and the head image is
				// non-empty. Otherwise the image view keeps what it already shows.
				finalBitmap.display(user_photo_img,ApplicationMain.getInstance().getUserModel().getHeadImg());
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// GET_SELFCENTER carries case counts, DOWNLOAD_AVATAR a downloaded avatar,
		// REQUEST_CHECKPACKAGE the version-check result. arg1 HANDLE_OK marks success.
		if (msg.what == HandlerStatus.GET_SELFCENTER) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {

				// obj is the list that Parser.parserSelfCenter returned in doGetCaseCount.
				ArrayList<SelfCenter> self = (ArrayList<SelfCenter>) msg.obj;

				String str = "";

				// Appends a count only for the three known status names, with no separator. For
				// example, entries 未处理/3 and 已处理/5 give "未处理:3已处理:5". Any other name is skipped.
				for (int i = 0; i < self.size(); i++) {
					SelfCenter center = self.get(i);
					if ("未处理".equals(center.getTempName())) {
						str += "未处理:" + center.getCount();
					} else if ("处理中".equals(center.getTempName())) {
						str += "处理中:" + center.getCount();
					} else if ("已处理".equals(center.getTempName())) {
						str += "已处理:" + center.getCount();
					}
				}

			}
			// Closes the progress opened in doGetCaseCount. That method posts this message
			// for every answer; arg1 is HANDLE_OK only for a non-empty response body.
			closeProgress();
		} else if (msg.what == HandlerStatus.DOWNLOAD_AVATAR) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// Reads the `file` field that downLoadAvatar's thread writes before posting DOWNLOAD_AVATAR.
				Bitmap bt = BitmapFactory.decodeFile(file.getAbsolutePath());
				user_photo_img.setImageBitmap(bt);
			}
		}else if (msg.what == HandlerStatus.REQUEST_CHECKPACKAGE) {
			
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// obj is the JSONObject that userCheckPackage parsed from the version response.
				final JSONObject packageInfo = (JSONObject) msg.obj;
				try {
					// VERSIONCODE is read as a string and parsed to int. A missing key or a
					// non-numeric value throws, and the catch below shows the up-to-date message.
					int versionCode = Integer.parseInt(packageInfo.getString("VERSIONCODE"));
					
					// Only a strictly greater code offers the update. An equal code counts as
					// current.
					if (versionCode > getVersionCode()) {
						StringBuffer msgSb = new StringBuffer();
						msgSb.append("发现新版本全民城管\n版本号:");
						msgSb.append(packageInfo.getString("VERSIONNAME"));
						msgSb.append("\n文件名:");
						msgSb.append("PublicPCG.apk");
						msgSb.append("\n点击确认将进行更新！");
						Msg.confirm(this, msgSb.toString(),"版本更新",new MsgCallback() {
							
							@Override
							public void callBack(Boolean result) {
								// The callback's Boolean may be null. Only an explicit true starts
								// the download.
								if (result!=null && result) {
									try {
										// The trimmed SURL is downloaded into PublicPCG.apk
										// through downloadPackage.
										downloadPackage(packageInfo.getString("SURL").trim(), "PublicPCG.apk");
									} catch (JSONException e) {
									}
								}
							}
						});
					}else {
						Msg.showInfo(this, "当前已经是最新版本~");
					}
				} catch (Exception e) {
					Msg.showInfo(this, "当前已经是最新版本~");
				}
			}else {
				Msg.showInfo(this, "当前已经是最新版本~");
			}
			
		}
	}

	/**
	 * Cancelling the progress dialog does not cancel the running requests. Their callbacks still
	 * post their messages.
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {

	}

	@Override
	protected void setLayout() {
		initActivity();
		// Uses the application context, so the loader is not tied to this activity's window.
		finalBitmap=FinalBitmap.create(getApplicationContext());
		finalBitmap.configDiskCachePath(ApplicationMain.LOCAL_PATH);//设置缓存路径
		finalBitmap.configLoadingImage(R.drawable.photo01);//设置加载图片
		finalBitmap.configLoadfailImage(R.drawable.photo01);//设置加载失败图片
		
		// The layout must be set before the findViewById calls below. Until then every view field
		// is null, and onResume and addEventListener depend on these fields.
		setContentView(R.layout.activity_selfcenter);
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.center_menu);
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);

		user_photo_img = (ImageView) findViewById(R.id.user_photo_img);
		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		user_login_btn = (Button) findViewById(R.id.user_login_btn);

		rela_item0 = (RelativeLayout) findViewById(R.id.rela_item0);
		rela_item1 = (RelativeLayout) findViewById(R.id.rela_item1);
		rela_item2 = (RelativeLayout) findViewById(R.id.rela_item2);
		rela_item3 = (RelativeLayout) findViewById(R.id.rela_item3);
		rela_item4 = (RelativeLayout) findViewById(R.id.rela_item4);
		rela_item5 = (RelativeLayout) findViewById(R.id.rela_item5);
		rela_item6 = (RelativeLayout) findViewById(R.id.rela_item6);
		rela_item7 = (RelativeLayout) findViewById(R.id.rela_item7);
		rela_item8 = (RelativeLayout)findViewById(R.id.rela_item8);
		tv_content7 = (TextView) findViewById(R.id.tv_content7);
		// Replaces the instance created at field initialisation.
		configloader = new ConfigLoader();

		// Registering the image lets openContextMenu in onClick show the camera/album menu.
		registerForContextMenu(user_photo_img);
		
	}

	private void setContent7(){
		 // Reads the option index saved by shutDownByTime, or -1 after cancelAlarm or when nothing
		 // was stored.
		 alarmIndex = configloader.getPreference().getInt("alarmId", -1);
    	if(alarmIndex >= 0){
    		tv_content7.setText("取消定时关闭任务");
    		tv_content7.setTextColor(Color.BLUE);
    	}else{
    		tv_content7.setText("定时关闭");
    		tv_content7.setTextColor(Color.BLACK);
    	}
	}
	@Override
	protected void addEventListener() {
		user_photo_img.setOnClickListener(this);
		// No case in onClick handles the name text, so clicks on it reach default and do nothing.
		user_name_tv.setOnClickListener(this);
		user_login_btn.setOnClickListener(this);

		rela_item0.setOnClickListener(this);
		rela_item1.setOnClickListener(this);
		rela_item2.setOnClickListener(this);
		rela_item3.setOnClickListener(this);
		rela_item4.setOnClickListener(this);
		rela_item5.setOnClickListener(this);
		rela_item6.setOnClickListener(this);
		rela_item7.setOnClickListener(this);
		rela_item8.setOnClickListener(this);
	}

	@Override
	protected void doInit() {
		// The count request, and its progress dialog, run only for a logged-in user.
		if (ApplicationMain.getInstance().getCgtConfig()
				.isLogin()) {
			String caseCountByUser = ApplicationMain.getInstance()
					.getCgtConfig().getRequestUrl()
					+ "admin/interData/mobileClient/getCaseCountByUser";
			doGetCaseCount(caseCountByUser, "个人中心",
					configloader.getUserId());
		}

	}

	/**
	 * 获取事件统计信息
	 * 
	 * @param url
	 * @param title
	 * @param userId
	 */
	private void doGetCaseCount(String url, String title, String userId) {
		// One Message is created per request. Whichever callback runs fills it in and sends it
		// exactly once.
		final Message message = baseHandler.obtainMessage();

		// Closed by handleMessage on GET_SELFCENTER, which both callbacks post.
		showProgress("正在加载中。。。", title);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		asyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				message.what = HandlerStatus.GET_SELFCENTER;

				// The body is decoded with the platform default charset.
				String center = new String(responseBody);

				// An empty body leaves arg1 and obj unset, so handleMessage skips the parsing
				// branch but still closes the progress.
				if (!TextUtils.isEmpty(center)) {
					ArrayList<SelfCenter> selfCenter = Parser.getParser()
							.parserSelfCenter(center);

					message.arg1 = HandlerStatus.HANDLE_OK;
					message.obj = selfCenter;
				}
				baseHandler.sendMessage(message);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				message.what = HandlerStatus.GET_SELFCENTER;
				baseHandler.sendMessage(message);
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_photo_img:
			// Only logged-in users get the avatar menu. Others are sent to the login screen.
			if (ApplicationMain.getInstance().getCgtConfig().isLogin()) {
				openContextMenu(user_photo_img);
			}else{
				Msg.showInfo(this, "请先登录...");
				LoginActivity.launch(this);
			}

			break;
		case R.id.user_login_btn:
			// Logging out only clears the login flag in the config. The stored user name and user
			// id are left as they are.
			if (ApplicationMain.getInstance().getCgtConfig().isLogin()) {
				Msg.confirm(this, "确认注销吗？", "提示", new MsgCallback() {
					@Override
					public void callBack(Boolean result) {
						if (result != null && result) {

							ApplicationMain.getInstance().getCgtConfig()
									.setLogin(false);
							user_login_btn.setText("登录/注册");
							user_name_tv.setText("未登录");
							user_photo_img.setImageResource(R.drawable.photo01);
							
						}

					}
				});

			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// Started for a result so that onActivityResult can update the header when the
				// login returns 1001.
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.rela_item0:
			if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
				Msg.showInfo(this, "请先登录...");
				LoginActivity.launch(this);
			} else {
				// 收藏
				Intent intent0 = new Intent(this, MyFavListActivity.class);
				startActivity(intent0);
			}

			break;
		case R.id.rela_item1:
			if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
				Msg.showInfo(this, "请先登录...");
				LoginActivity.launch(this);
			} else {
				// 我的举报
				Intent intent1 = new Intent(this, MyReportActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.rela_item2:
			if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
				Msg.showInfo(this, "请先登录...");
				LoginActivity.launch(this);
			} else {
				// 修改密码
				Intent intent2 = new Intent(this, UpdatePassword.class);
				startActivity(intent2);
			}
			break;
		case R.id.rela_item3:
			// 版本检测
			userCheckPackage();
			break;
		case R.id.rela_item4:
			//清除当前缓存
			clearAllCache();
			break;
		case R.id.rela_item5:
			// 网络设置
			netSet2();
			break;
		case R.id.rela_item6:
			// 用户反馈
			if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
				Msg.showInfo(this, "请先登录...");
				LoginActivity.launch(this);
			} else {
				Intent intent6 = new Intent(this, UserFeedBack.class);
				startActivity(intent6);
			}
			break;
		case R.id.rela_item7:
			// The row toggles: a pending alarm (index >= 0) is cancelled, and otherwise the
			// duration picker opens.
			if (alarmIndex >= 0) {
				cancelAlarm();
			} else {
				shutDownByTime();
			}
			break;
		case R.id.rela_item8:
			Intent intent8=new Intent(this,NewRulesActivity.class);
			startActivity(intent8);
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
		case GALLERY_REQUEST_CODE: { // 相冊返回
			try {
				// A cancelled gallery pick returns null data, so getData() throws the
				// NullPointerException caught here.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用戶點擊取消操作
			}
			break;
		}
		case CAMERA_REQUEST_CODE: { // 调用相机拍照
			// Reads the photo from the same external-storage path that was passed to the camera as
			// EXTRA_OUTPUT.
			File temp = new File(Environment.getExternalStorageDirectory()+ "/" + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		}
		case CROP_REQUEST_CODE: { // 取得裁剪後的圖片
			// data is null when the crop returns nothing, and the avatar is then left unchanged.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		case LOGIN_REQUEST_CODE: {
			// Only resultCode 1001 is treated as a login. Any other result falls through to
			// default and changes nothing.
			if (resultCode == 1001) {
				user_login_btn.setText("注销登录");
				user_name_tv.setText(ApplicationMain.getInstance().getUserModel().getUserName());
				UserModel model = ApplicationMain.getInstance().getUserModel();
				if (!TextUtils.isEmpty(model.getHeadImg())) {
					finalBitmap.display(user_photo_img,model.getHeadImg());
				} else {
					user_photo_img.setImageResource(R.drawable.photo01);
				}
				break;
			}
		}
		default:
			break;
		}

	}

	File img;
	private void downLoadAvatar(ImageView user_photo_img, final String headImg) {
		final Message message = baseHandler.obtainMessage();
		new Thread() {
			public void run() {
				try {
					message.what = HandlerStatus.DOWNLOAD_AVATAR;
					URL url = new URL(headImg);
					// 打开http连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 设置请求方法
					conn.setRequestMethod("GET");
					// 超时
					conn.setConnectTimeout(5000);
					if (conn.getResponseCode() == 200) {

						InputStream is = conn.getInputStream();

						// 获取sdcard路径
						file = new File(
								Environment.getExternalStorageDirectory(),
								"downLoad.jpg");

						OutputStream os = new FileOutputStream(file);

						byte[] bys = new byte[1024];
						int len = 0;

						while ((len = is.read(bys)) != -1) {
							os.write(bys, 0, len);
						}

						os.close();
						is.close();
						message.arg1 = HandlerStatus.HANDLE_OK;

					}
					baseHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			};

		}.start();
	}

	/**
	 * 裁切后设置图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Because startPhotoZoom requested return-data, the crop result carries the bitmap in the
		// extras under "data".
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			// The bitmap is saved to a file first because sendImage uploads a File rather than a
			// bitmap.
			urlpath = FileUtil.saveFile(CenterPersonActivity.this,
					"temphead.jpg", photo);
			user_photo_img.setImageDrawable(drawable);
			sendImage(urlpath, upLoadAvatarUrl);
		}
	}

	private void sendImage(String filePath, String upLoadAvatarUrl) {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Takes userId from the UserModel. doGetCaseCount instead uses
			// configloader.getUserId().
			params.put("userId", ApplicationMain.getInstance()
					.getUserModel().getUserId());
			File file = new File(filePath);
			// The image is sent as the multipart part named "upload".
			params.put("upload", file);
			client.post(upLoadAvatarUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							// onStart opens the progress and onFinish closes it, so it is closed
							// after both success and failure.
							showProgress("头像正在上传 ...", "头像上传");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The response body is not inspected. The local preview already shows
							// the new image whatever the server replies.
							Toast.makeText(CenterPersonActivity.this, "头像修改成功", Toast.LENGTH_LONG)
									.show();

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(CenterPersonActivity.this,
									"头像上传失败,请检查网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							closeProgress();

						}
					});
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * 用户检测版本
	 */
	private void userCheckPackage(){
		final Message message = baseHandler.obtainMessage();
		// Each path through the callbacks below ends with closeProgress.
		showProgress("检查新版本 ...", "版本检查");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Request timeout of 15000 ms, that is 15 seconds.
		asyncHttpClient.setTimeout(15000);
		asyncHttpClient.get(apkVersionUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				message.what = HandlerStatus.REQUEST_CHECKPACKAGE;
				// The body must parse as a JSON object. A parse error is only logged: no message
				// is posted and no text is shown, and the progress is still closed.
				String body = new String(responseBody);
				try {
					JSONObject resJson = new JSONObject(body);
					if (!TextUtils.isEmpty(body)) {
						message.arg1 = HandlerStatus.HANDLE_OK;
						message.obj = resJson;
						baseHandler.sendMessage(message);
					} else {
						Msg.showInfo(CenterPersonActivity.this, "当前已是最新版本~");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request is reported to the user as "already latest" rather than as an
				// error.
				closeProgress();
				Msg.showInfo(CenterPersonActivity.this, "当前已是最新版本~");
			}
		});
	}
	/**
	 * 下载安装包
	 * 
	 * @param downloadUrl
	 * @param fileName
	 */
	protected void downloadPackage(final String downloadUrl,
			final String fileName) {
		// The dialog is created and shown on the UI thread before the worker starts. The worker
		// sets its maximum and dismisses it in finally.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// Created on the UI thread, so pd.setProgress and the failure text run there.
		final Handler progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == HandlerStatus.DOWNLOAD_CHECKPACKAGE) {
					if (msg.arg1 == HandlerStatus.HANDLE_OK) {
						// arg1 HANDLE_OK carries a progress value in obj. Any other arg1 (HANDLE_ERROR) means
						// the download or the check failed.
						pd.setProgress((Integer) msg.obj);
					}else{
						Msg.showInfo(CenterPersonActivity.this, "更新失败，请确认网络已连接及SD已安装！");
					}
				}
			};
		};
		// The worker is tied to progressHandler. Its obtainMessage and sendMessage calls report
		// back through that handler.
		BaseThread baseThread = new BaseThread(progressHandler) {
			@Override
			public void runThread() {
				try {
					// The APK path comes from getConfigPath with the given file name.
					File file = new File(getApplicationMain().getConfigPath(fileName));
					// The file is written only when external storage is mounted. Otherwise an
					// error message is posted instead.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// Sets the bar's range to 0..100. The progress Integers from
						// HttpRequestTools are passed to it as they arrive.
						pd.setMax(100);
						FileOutputStream fos = new FileOutputStream(file);
						// Inside the DownLoadingProgress callback `this` refers to the callback,
						// so the thread is captured here. Its messages go to progressHandler, which
						// updates pd.
						final BaseThread thread = this;
						try {
							// Streams the response body into fos and calls the callback with
							// DOWNLOAD_CHECKPACKAGE as the message what.
							HttpRequestTools.get(downloadUrl, fos,
									new DownLoadingProgress() {
										@Override
										public void onProgressUpdate(
												Integer progress, int handlerStatus) {
											Message msg = thread.obtainMessage();
											msg.what = handlerStatus;
											msg.arg1 = HandlerStatus.HANDLE_OK;
											msg.obj = progress;
											thread.sendMessage(msg);
										}
									}, HandlerStatus.DOWNLOAD_CHECKPACKAGE);
						} finally {
							// The stream is closed even when get throws. The exception then
							// reaches the outer catch, which skips the install step, and the
							// dialog is still dismissed.
							fos.close();
						}
						
						
						// Waits 3000 ms after the download before checking the file.
						sleep(3000);
						
						
					} else {
						Message msg = obtainMessage();
						msg.what = HandlerStatus.DOWNLOAD_CHECKPACKAGE;
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						sendMessage(msg);
					}

					// Reached from both branches. In the unmounted branch it acts on any file
					// already present at that path.
					if (file.exists()) {
						// The downloaded APK is offered for install only when it passes the
						// signature check. Otherwise the file is deleted and the same failure
						// message as an unmounted card (arg1 HANDLE_ERROR) is posted.
						if (isSignedLikeInstalledApp(file)) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							
							// Opens the downloaded archive with the package-installer MIME type
							// through a file URI.
							startActivity(intent);
						} else {
							file.delete();
							Message msg = obtainMessage();
							msg.what = HandlerStatus.DOWNLOAD_CHECKPACKAGE;
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
							sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Dismissed on every path, whether the download succeeded, failed or threw.
					pd.dismiss();
				}
			}
		};

		baseThread.start();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and has a signature array equal to the installed one. A different
	 * package name returns false before any signatures are compared.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order. Two matching signatures listed
			// in a different order therefore compare as unequal.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to look up this app's own package info counts as a mismatch.
			return false;
		}
	}
	/**
	 * 网络设置
	 */
	private void netSet() {
		final ConfigLoader configLoader = new ConfigLoader();
		configLoader.saveValue("netid", 0);
		int curId = configLoader.getPreference().getInt("netid", 0);
		new AlertDialog.Builder(this)
				.setTitle("请选择网络:")
				.setSingleChoiceItems(
						new String[] { "移动专网通道", "联通专网通道","电信专网通道"}, curId,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
								case 0:
									configLoader.saveValue("netid", 0);
									Msg.showInfo(CenterPersonActivity.this, "当前网络配置:移动专网通道");
									break;
								case 1:
									configLoader.saveValue("netid", 1);
									Msg.showInfo(CenterPersonActivity.this, "当前网络配置:联通专网通道");
									break;
								case 2:
									configLoader.saveValue("netid", 2);
									Msg.showInfo(CenterPersonActivity.this, "当前网络配置:电信专网通道");
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	private void clearAllCache(){
		try {
			DataCleanManager.getTotalCacheSize(this);
			// Cleans the app data and LOCAL_PATH, which is also FinalBitmap's disk cache path set
			// in setLayout.
			DataCleanManager.cleanApplicationData2(this, ApplicationMain.LOCAL_PATH);
		} catch (Exception e) {
		}
		// Any exception above is swallowed, so "已清除" is shown even if cleaning failed.
		Msg.showInfo(this, "已清除");
		
	}
	
	/**
	 * 网络设置
	 */
	private void netSet2() {
		String showContent = "";
		// Only the prompt text depends on connectivity. Both prompts open the same settings
		// screen.
		if(new NetWorkManager(this).isNetworkAvailable()){
			showContent = "切换当前网络~";
		}else{
			showContent = "当前没有可用网络呦~请选择一个";
		}
		Msg.confirm(this, showContent, "网络设置", new MsgCallback() {
			@Override
			public void callBack(Boolean result) {
				if (result!=null && result) {
					// Opens the top-level system settings screen, not a network-specific page.
					Intent netSetingView = new Intent(Settings.ACTION_SETTINGS);
					startActivity(netSetingView);
					
				}
				
			}
		});
	}
	
	
	/**
	 * 定时关闭
	 */
	private void shutDownByTime(){
		// Checked item -1 preselects nothing, and picking an option acts at once without a confirm
		// button.
		new AlertDialog.Builder(this)
        .setTitle("请选择定时关闭时段:")
        .setSingleChoiceItems(
                new String[] {"15分钟后", "1小时后","3小时后","5小时后","30秒"}, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                    	// Schedules the alarm. The row text and the saved alarmId are updated
                    	// right after.
                    	setAlarm(which,true);
                    	tv_content7.setText("取消定时关闭任务");
                    	tv_content7.setTextColor(Color.BLUE);
                    	// Saves the option index so that setContent7 can restore the toggle state
                    	// later.
                    	configloader.saveValue("alarmId", which);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
	}
	
	private void setAlarm(int id,boolean schedule) {
	    // A double so that option 4 can use half a minute.
	    double minutes = 0;
	    switch(id){
	    case 0:
	    	minutes = 15;
	    	Msg.showInfo(this, "15分钟后应用将关闭");
	    	break;
	    case 1:	    
	    	minutes = 60;
	    	Msg.showInfo(this, "1小时后应用将关闭");
	    	break;
	    case 2:
	    	minutes = 180;
	    	Msg.showInfo(this, "3小时后应用将关闭");
	    	break;
	    case 3:
	    	minutes = 300;
	    	Msg.showInfo(this, "5小时后应用将关闭");
	    	break;
	    case 4:
	    	minutes = 0.5;
	    	Msg.showInfo(this, "30秒");
	    	break;
	    default:
	    	break;
	    }
	    
	    // Set for any id, including one outside 0..4.
	    alarmIndex = id;
		// Delay in ms; id 1 gives 60 * 60 * 1000 = 3,600,000 and id 4, half a minute, 30,000. An id
		// outside 0..4 leaves minutes at 0, so the alarm is due immediately.
		long triggerTime =  System.currentTimeMillis()+ (long) (minutes * 60 * 1000);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("MESSAGE", "定时关闭");
		intent.putExtra("ID", "001");

		// Request code 0 with this component and action. cancelAlarm builds an identical intent so
		// that AlarmManager matches the same PendingIntent. Extras do not take part in that
		// matching.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 1);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (schedule) {
			// RTC uses wall-clock time, so the trigger moves if the device clock is changed.
			alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}
	
	private void cancelAlarm(){
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("MESSAGE", "定时关闭");
		intent.putExtra("ID", "001");
		// Mirrors setAlarm's intent so the cancel targets the scheduled broadcast.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 1);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		// Resets the preference, the row and the field together, so that the row shows "定时关闭" and
		// the next click opens the picker.
		configloader.saveValue("alarmId", -1);
		tv_content7.setText("定时关闭");
		tv_content7.setTextColor(Color.BLACK);
		
		alarmIndex = - 1;
		Msg.showInfo(this, "定时任务已取消~");
	}
	
	/**
	 * 上传头像 菜单 *
	 */
	File file = null;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("选择照片");
		// Both items use group 0 and order 0, so they appear in the order they are added.
		menu.add(0, MENUID_CAMERA, 0, "照相");
		menu.add(0, MENUID_ALBUMS, 0, "相册");
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == MENUID_CAMERA ) {
			Intent takeIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the image to the file instead of returning it in
			// the result.
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));

			startActivityForResult(takeIntent, CAMERA_REQUEST_CODE);

		} else if (id == MENUID_ALBUMS ) {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(pickIntent, GALLERY_REQUEST_CODE);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the registerForContextMenu call made in setLayout.
		unregisterForContextMenu(user_photo_img);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 100x100 and returned inline. setPicToView then reads the
		// bitmap from the extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

}
