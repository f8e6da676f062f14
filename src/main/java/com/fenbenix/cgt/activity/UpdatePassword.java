/*
 * Lets a signed-in user change their password. The submit button runs checkPassword, and only when
 * that passes does submitField post three values to the server's resetPassword endpoint: the user
 * id, and the old and new passwords, each as an MD5 digest. The HTTP callback either shows a
 * network error itself or fills a Message with code UPDATE_PASSWORD and the response body and
 * sends it to baseHandler. handleMessage then closes the progress dialog and treats a body of
 * exactly "1" as success, closing the screen; any other outcome shows an error.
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
import com.fenbenix.cgt.util.MD5;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import org.apache.http.Header;

/**
 * 密码修改页面
 */
public class UpdatePassword extends BaseActivity{
	
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private Button  btnSubmit;
	
	private BaseThread  thread;
	
	// 按钮的事件监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Validation runs first; a failed check shows its own message and no request is sent.
            if (v == btnSubmit) {
            	if(checkPassword()){
            		submitField();
            	}                
            } 
		}
	};

	@Override
	protected void setLayout() {
		// initActivity runs before setContentView, and every findViewById below depends on the
		// layout already being set, so keep the lookups after setContentView.
		initActivity();
		
		setContentView(R.layout.activity_update_password);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitleText("修改密码");
		titleBar.setHelpBtnVisible(false);
		titleBar.setBackBtnVisible(false);
		
		oldPassword = (EditText) findViewById(R.id.txtoldpassword);
		newPassword = (EditText) findViewById(R.id.txtnewpassword);
		confirmPassword = (EditText) findViewById(R.id.txtconfirmpassword);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void addEventListener() {
		btnSubmit.setOnClickListener(onClickListener);
		
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.UPDATE_PASSWORD) {
			// The progress dialog is closed before branching, so it goes away on success and on
			// error alike.
			closeProgress();
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				String resultStatus = msg.obj.toString();
				// The reply is compared as text; only the exact string "1" counts as success, so
				// values such as "1 " or "true" fall through to the error message.
				if("1".equals(resultStatus)){
				   Msg.showInfo(this, "用户密码修改成功！");
				   // finish() closes this screen right after the success message is requested.
				   this.finish();
				}
				else{
					Msg.showInfo(this, "用户密码修改出现异常！");
				}
			}
			else{
				Msg.showInfo(this, "用户密码修改出现异常！");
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
	 * 校验用户输入密码的完整性,有效性
	 */
	private boolean checkPassword() {
		// Each failed rule appends its own line, so the user sees all problems at once; for
		// example, an empty old password plus a mismatched confirmation gives two lines.
		StringBuilder szResult = new StringBuilder();
		
		if(StringUtils.isNullOrEmpty(oldPassword.getText().toString())){
			szResult.append("请输入旧密码！\n");
		}
		
		if(StringUtils.isNullOrEmpty(newPassword.getText().toString())){
			szResult.append("请输入新密码！\n");
		}
		
		if(StringUtils.isNullOrEmpty(confirmPassword.getText().toString())){
			szResult.append("请输入确认密码！\n");
		}
		
		// Format rules live in StringUtils.checkPsw; the old and new passwords are checked, while
		// the confirmation is only compared to the new one.
		if(!StringUtils.checkPsw(oldPassword.getText().toString())){
			szResult.append("旧密码输入格式不合法！\n");
		}
		
		if(!StringUtils.checkPsw(newPassword.getText().toString())){
			szResult.append("新密码输入格式不合法！\n");
		}
		
		// Exact, case-sensitive comparison of the text as typed, without trimming.
		if(!confirmPassword.getText().toString().equals(newPassword.getText().toString())){
			szResult.append("新密码与确认密码不一致！\n");
		}
		
		boolean  bResult = szResult.length() == 0;
		if(!bResult){
		  Msg.showInfo(this, szResult.toString());
		}
	    return bResult;
	}
	
	/*
	 *  提交用户信息,调修改密码接口
	 */
	private void submitField(){
		
		// The path is appended directly to the configured base URL, so the base URL has to end
		// with a slash for the endpoint to be well formed.
		String urlUpdatePassword=ApplicationMain.getInstance().getCgtConfig().getRequestUrl() 
				+ "admin/interData/mobileClient/resetPassword";	
		
		// The Message is taken from baseHandler up front and held final, so the anonymous callback
		// below can fill it in and send it.
		final Message message = baseHandler.obtainMessage();
		
		showProgress("正在操作，请稍等...", "找回密码");

		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();

		String oldPassword_value = oldPassword.getText().toString().trim();
		String newPassword_value = newPassword.getText().toString().trim();
		String userNum_Value =  ApplicationMain.getInstance().getUserModel().getUserId();
		
		// Digests are made from the trimmed values, so leading or trailing spaces typed in either
		// field are not part of what is hashed.
		String oldPasswordMd5 = MD5.generateMD5(oldPassword_value);
		String newPasswordMd5 = MD5.generateMD5(newPassword_value);
		
		params.put("userNum", userNum_Value);
		params.put("oldPassword", oldPasswordMd5);
		params.put("newPassword", newPasswordMd5);
		client.post(urlUpdatePassword, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				message.what = HandlerStatus.UPDATE_PASSWORD;
				String response = new String(responseBody);
				// An empty body is treated like a network failure: the progress dialog is closed
				// here and nothing is sent to baseHandler.
				if (!TextUtils.isEmpty(response)) {
					message.arg1 = HandlerStatus.HANDLE_OK;
					message.obj = response;
					baseHandler.sendMessage(message);
				} else {
					closeProgress();
					Msg.showInfo(UpdatePassword.this, "网络异常，请检测网络重试~");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any HTTP failure, whatever its status code, closes the progress dialog and shows
				// the same network message.
				closeProgress();
				Msg.showInfo(UpdatePassword.this, "网络异常，请检测网络重试~");
			}
		});

	}
}
