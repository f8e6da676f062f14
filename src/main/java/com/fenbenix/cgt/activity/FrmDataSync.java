/*
 * Runs a configuration sync that starts when the user drags a button across its panel. The touch
 * listener moves btnDataSync with the finger. Once the button's right edge reaches the panel
 * width, it hides the panel and calls startDataSync, which spins imageSync and fetches data on a
 * BaseThread. Progress arrives through downLoadingProgress as SYNC_* messages that update
 * txtSyncProgress. The final REQUEST_DATASYNC message carries XML strings that handleMessage
 * writes as type, status and module config files, then restores the UI. isSyncing keeps one sync
 * running at a time.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.DownLoadingProgress;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfig;
import com.fenbenix.cgt.util.config.CaseStatusConfig;
import com.fenbenix.cgt.util.config.CaseTypeConfig;
import com.fenbenix.cgt.util.config.DbHelper;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.io.IOException;

/**
 * 数据同步界面
 * 
 */
public class FrmDataSync extends BaseActivity {

	private RelativeLayout panelDataSync;

	private Button btnDataSync;

	private ImageView imageSync;

	private TextView txtSyncProgress;

	private BaseThread thread;
	/**
	 * Raw screen X of the finger at ACTION_DOWN. Moves are measured from this value, and it is
	 * reset to 0 on ACTION_UP.
	 */
	private int x = 0;
	private boolean isSyncing = false;

	private DownLoadingProgress downLoadingProgress = new DownLoadingProgress() {
		@Override
		public void onProgressUpdate(Integer value, int msgId) {
			// Progress is forwarded only while a sync thread exists. The caller's msgId (SYNC_CASETYPEXML,
			// SYNC_CASESTATUSXML or SYNC_CASEMODULEXML) selects which text handleMessage shows.
			if (thread != null) {
				Message msg = thread.obtainMessage();
				msg.what = msgId;
				msg.arg1 = HandlerStatus.HANDLE_OK;
				msg.obj = value;
				thread.sendMessage(msg);
			}
		}
	};

	@Override
	protected void addEventListener() {
		// 按钮拖动到面板右侧时开始同步
		btnDataSync.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int nowLeft;
				int nowTop;
				int nowRight;
				int nowBottom;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getRawX();
					break;

				case MotionEvent.ACTION_MOVE:
					// Example: with the finger down at raw X 100 and now at 400, a 120-wide button
					// and a 500-wide panel, left is 300 and right is 420, so the button only
					// follows the finger. At raw X 500 the right edge is 520, which reaches 500,
					// so the sync starts. A negative left, from dragging left of the start point,
					// is ignored.
					nowLeft = (int) event.getRawX() - x;
					nowTop = v.getTop();
					nowRight = nowLeft + v.getWidth();
					nowBottom = v.getBottom();
					if (nowLeft >= 0) {
						if (nowRight >= panelDataSync.getWidth()) {
							panelDataSync.setVisibility(View.INVISIBLE);
							// The button snaps back to the panel's left edge before the sync
							// starts.
							v.layout(0, 0, v.getWidth(), v.getHeight());
							startDataSync();
						}
						v.layout(nowLeft, nowTop, nowRight, nowBottom);
						v.postInvalidate();
					}
					break;

				case MotionEvent.ACTION_UP:
					x = 0;
					v.layout(0, 0, v.getWidth(), v.getHeight());
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}

		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_DATASYNC) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// The result array is read by index: 0 is the type config, 1 the status config and
				// 2 the module config.
				ResponseResult<String[]> response = (ResponseResult<String[]>) msg.obj;
				String[] xmlResult = response.getResultObj();
				if (StringUtils.isNullOrEmpty(xmlResult[0])) {
					// 数据同步失败
					Msg.showInfo(this, "数据同步失败!");
				} else {
					// An empty type config makes the whole sync fail. The status and module
					// configs are each written only when present and when every earlier write
					// succeeded. So a missing status string also skips the module write but still
					// ends in success.
					boolean saveResult = true;
					// 最新的事件类型数据
					CaseTypeConfig typeConfig = new CaseTypeConfig();
					typeConfig.inputNew(xmlResult[0]);
					typeConfig.setFileName("case_type_config.xml");
					try {
						// Only the type config is written with the configured encoding; the other
						// two call write() without one.
						typeConfig
								.write(ApplicationMain.getInstance().getCgtConfig().getTypeConfigEncoding());
					} catch (IOException ex) {
						saveResult = false;
					}
					if (!StringUtils.isNullOrEmpty(xmlResult[1]) && saveResult) {
						// 最新的事件状态数据
						CaseStatusConfig statusConfig = new CaseStatusConfig();
						statusConfig.inputNew(xmlResult[1]);
						statusConfig.setFileName("case_status_config.xml");
						// The flag is cleared before each write and set again only after the write
						// returns, so an IOException leaves it false.
						saveResult = false;
						try {
							statusConfig.write();
							saveResult = true;
						} catch (IOException ex) {

						}
						if (!StringUtils.isNullOrEmpty(xmlResult[2]) && saveResult) {
							// 最新功能模块数据
							CaseModuleConfig moduleConfig = new CaseModuleConfig();
							moduleConfig.inputNew(xmlResult[2]);
							moduleConfig.setFileName("case_module_config.xml");
							saveResult = false;
							try {
								moduleConfig.write();
								saveResult = true;
							} catch (IOException ex) {

							}
						}
					}
					// 完成同步
					if (saveResult) {
						// 重新构建数据库配置
						getCgtConfig().setDbVersion(getCgtConfig().getDbVersion() + 1);
						// The stored DB version was raised by one just above, for example from 3
						// to 4. A new DbHelper for cgtconfig.db is built with that version and
						// replaces the application's current one.
						getApplicationMain().setDbHelper(
								new DbHelper(getApplicationMain(),
										"cgtconfig.db", null,
										getCgtConfig().getDbVersion()));
						Msg.showInfo(this, "数据同步成功!");
					} else {
						// 配置写入失败
						Msg.showInfo(this, "数据同步失败!");
					}
				}
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "数据同步过程中出现错误!");
			}
			// The UI is reset for every REQUEST_DATASYNC result, including HANDLE_FAIL, which shows no message;
			// clearing isSyncing allows another sync.
			txtSyncProgress.setText("");
			imageSync.clearAnimation();
			panelDataSync.setVisibility(View.VISIBLE);
			isSyncing = false;
		} else if (msg.what == HandlerStatus.SYNC_CASETYPEXML) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// A null progress clears the text instead of showing "null%".
				Integer progress = (Integer) msg.obj;
				if (progress != null) {
					txtSyncProgress.setText("事件类型更新进度:  " + progress + "%");
				} else {
					txtSyncProgress.setText("");
				}
			}
		} else if (msg.what == HandlerStatus.SYNC_CASESTATUSXML) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Integer progress = (Integer) msg.obj;
				if (progress != null) {
					txtSyncProgress.setText("事件状态更新进度:  " + progress + "%");
				} else {
					txtSyncProgress.setText("");
				}
			}
		} else if (msg.what == HandlerStatus.SYNC_CASEMODULEXML) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Integer progress = (Integer) msg.obj;
				if (progress != null) {
					txtSyncProgress.setText("事件模块更新进度:  " + progress + "%");
				} else {
					txtSyncProgress.setText("");
				}
			}
		}
	}

	/**
	 * Nothing to cancel here: this screen shows no progress dialog, and the sync runs until its
	 * thread reports back.
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}

	@Override
	protected void setLayout() {
		this.initActivity();
		this.setContentView(R.layout.datasync);
		this.panelDataSync = (RelativeLayout) this
				.findViewById(R.id.panelDataSync);

		this.btnDataSync = (Button) this.findViewById(R.id.btnDataSync);

		this.imageSync = (ImageView) this.findViewById(R.id.imageSync);

		this.txtSyncProgress = (TextView) this
				.findViewById(R.id.txtSyncProgress);

		TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);

		titlebar.setTitleText(R.string.module_datasync);
		titlebar.setToHelpPanelId(R.id.layoutSjtbHelp);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void startDataSync() {
		// 启动同步动画并在后台线程中同步数据
		if (!isSyncing) {
			// The flag means repeated ACTION_MOVE events past the panel edge start only a single
			// sync.
			isSyncing = true;
			Animation mRotatiotAnimation = AnimationUtils.loadAnimation(this,
					R.anim.datasyncanim);
			mRotatiotAnimation.setInterpolator(new LinearInterpolator());
			mRotatiotAnimation.setRepeatMode(Animation.RESTART);
			// The image spins until handleMessage clears the animation when the REQUEST_DATASYNC result
			// arrives.
			mRotatiotAnimation.setRepeatCount(Animation.INFINITE);
			imageSync.startAnimation(mRotatiotAnimation);
			
			thread = new BaseThread(this.baseHandler) {

				@Override
				public void runThread() {
					Message msg = thread.obtainMessage();
					msg.what = HandlerStatus.REQUEST_DATASYNC;
					try {
						// Request reports progress through downLoadingProgress while this call
						// runs. The outcome maps to HANDLE_OK on success, HANDLE_ERROR on the
						// error flag or on an exception, and HANDLE_FAIL otherwise.
						ResponseResult<String[]> syncResult = Request
								.getRequest().startDataSync(downLoadingProgress);
						if (syncResult.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else if (syncResult.isHadError()) {
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
						msg.obj = syncResult;
					} catch (Exception ex) {
						// msg.obj stays unset here; handleMessage does not read it for
						// HANDLE_ERROR.
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					thread.sendMessage(msg);
				}
			};
			thread.start();
		}
	}
}
