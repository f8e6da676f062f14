/*
 * Loads the logged-in user's messages on a background thread and lists them. doInit shows a
 * progress dialog and starts a BaseThread that calls getMessageCountAndTop with the user's
 * back-end id, then sends a message whose arg1 says whether the call threw. handleMessage closes
 * the dialog and, on success, binds the list, adding a no-item header when the list is empty; on
 * failure it shows an error. Cancelling the dialog finishes the page.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.ListView;

import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.ListModelAdapter;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.List;

/**
 * 消息提醒: the logged-in user's messages as getMessageCountAndTop answers them, or the no-item row.
 */
public class FrmMessageAlert extends BaseActivity {

	private ListView listMessage;

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.messagealert);
		listMessage = (ListView) findViewById(R.id.listMessage);
		TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_mymessage);
	}

	@Override
	protected void addEventListener() {
	}

	@Override
	protected void doInit() {
		BaseThread thread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = obtainMessage();
				// what marks the request kind and arg1 the outcome; obj holds the ResponseResult
				// only when the call returned, so handleMessage must check arg1 before casting
				// obj.
				msg.what = HandlerStatus.REQUEST_GETMESSAGECOUNTANDTOP;
				try {
					msg.obj = Request.getRequest().getMessageCountAndTop(
							ApplicationMain.getInstance().getUserModel().getBgAdminId());
					msg.arg1 = HandlerStatus.HANDLE_OK;
				} catch (Exception e) {
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
					e.printStackTrace();
				}
				sendMessage(msg);
			}
		};
		showProgress("消息列表查询中。。。", "消息提醒");
		thread.start();
	}

	@Override
	protected void handleMessage(Message msg) {
		closeProgress();
		if (msg.arg1 == HandlerStatus.HANDLE_OK) {
			@SuppressWarnings("unchecked")
			List<MessageModel> messages = ((ResponseResult<List<MessageModel>>) msg.obj).getResultObj();
			// The header row cannot be selected and is added before setAdapter, which older
			// ListView versions require; the adapter is still set with the empty list.
			if (messages.isEmpty()) {
				listMessage.addHeaderView(getLayoutInflater().inflate(R.layout.messagenoitem, listMessage, false),
						null, false);
			}
			listMessage.setAdapter(new ListModelAdapter<MessageModel>(this, messages, R.layout.messageitem,
					new String[] { "title", "content", "dateTimeDate", "dateTimeTime" },
					new int[] { R.id.txtTitle, R.id.txtContent, R.id.txtDateTimeDate, R.id.txtDateTimeTime }));
		} else {
			Msg.showInfo(this, "获取消息列表时出错！");
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		finish();
	}
}
