/*
 * Collects free-text feedback from the signed-in user and posts it, together with the user id, to
 * the server's sendUserBackInfo endpoint. Clicking submit calls submitField, which runs
 * checkContent first and sends nothing when the text is empty. A non-empty reply is passed to
 * baseHandler as a REQ_COMMON message; handleMessage then closes the progress dialog and confirms
 * receipt. Empty replies and failures close the dialog and show a network message directly in the
 * callback.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import org.apache.http.Header;

/**
 * 帮助反馈
 */
public class UserFeedBack extends BaseActivity {

	private EditText content;
	private Button btnSubmit;

	private BaseThread thread;

	// 按钮的事件监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener only forwards the click; validation happens inside submitField.
			if (v == btnSubmit) {
				submitField();
			}
		}
	};

	@Override
	protected void setLayout() {
		initActivity();

		setContentView(R.layout.activity_user_feed_back);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitleText("帮助反馈");
		titleBar.setHelpBtnVisible(true);
		titleBar.setBackBtnVisible(true);

		content = (EditText) findViewById(R.id.content);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void addEventListener() {
		btnSubmit.setOnClickListener(onClickListener);

	}

	@Override
	protected void handleMessage(Message msg) {
		// Only REQ_COMMON messages are acted on, matching the code that submitField's callback
		// sets.
		if (msg.what == HandlerStatus.REQ_COMMON) {
			closeProgress();
			// The reply body is not inspected here; any non-empty reply that reached the handler
			// is confirmed as received.
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				Msg.showInfo2(this, "您的反馈已收到，我们会尽快关注您的反馈信息");
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/*
	 * 校验用户输入的反馈内容是否为空
	 */
	private boolean checkContent() {
		StringBuilder szResult = new StringBuilder();

		// There is a single rule, so the builder holds at most one line and the message is shown
		// only when it fails.
		if (StringUtils.isNullOrEmpty(content.getText().toString())) {
			szResult.append("请输入您要反馈内容！\n");
		}

		boolean bResult = szResult.length() == 0;
		if (!bResult) {
			Msg.showInfo(this, szResult.toString());
		}
		return bResult;
	}

	/*
	 * 提交反馈信息,调用户反馈接口
	 */
	private void submitField() {
		if(checkContent())
		{
			String urlFeedBack = ApplicationMain.getInstance().getCgtConfig()
					.getRequestUrl()+ "admin/interData/mobileClient/sendUserBackInfo";
			// Obtained before the request so the anonymous callback can fill it in and send it.
			final Message message = baseHandler.obtainMessage();
			showProgress("正在操作，请稍等...", "问题反馈");

			AsyncHttpClient client = new AsyncHttpClient();

			RequestParams params = new RequestParams();

			// The trimmed text is what gets sent as backInfo.
			String contentStr = content.getText().toString().trim();
			String userNum_Value = ApplicationMain.getInstance().getUserModel().getUserId();

			params.put("userId", userNum_Value);
			params.put("backInfo", contentStr);
			client.post(urlFeedBack, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					message.what = HandlerStatus.REQ_COMMON;
					String response = new String(responseBody);
					// An empty reply closes the progress dialog here and shows a network message,
					// so nothing is sent to baseHandler.
					if (!TextUtils.isEmpty(response)) {
						message.arg1 = HandlerStatus.HANDLE_OK;
						message.obj = response;
						baseHandler.sendMessage(message);
					} else {
						closeProgress();
						Msg.showInfo(UserFeedBack.this, "网络异常,请稍后重试~");
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					closeProgress();
					Msg.showInfo(UserFeedBack.this, "网络异常，请检测网络重试~");
				}
			});
		}
		
	}
}
