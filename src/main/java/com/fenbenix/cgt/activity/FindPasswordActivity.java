/*
 * Lets a user request a new random password by user name and phone number. setLayout prefills the
 * user name from the launching intent's "name" extra. The submit click runs checkUserInput and,
 * only if that passes, submitField. submitField posts both values asynchronously; a non-empty
 * reply goes through baseHandler as a GET_PASSWORD message to handleMessage, which parses the
 * JSON. Empty replies and network failures are reported directly in the callback, and the progress
 * dialog is closed on each path.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity
{

	private EditText txt_user;

	private EditText txt_phone;

	private Button btnSubmit;

	private BaseThread thread;

	@Override
	protected void setLayout()
	{
		initActivity();
		setContentView(R.layout.find_password_activity);
		TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);
		titlebar.setTitleText("找回密码");
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(true);
		txt_user = (EditText) findViewById(R.id.txt_user);
		txt_phone = (EditText) findViewById(R.id.txt_phone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		// When the extra is missing this is null, and setText then leaves the field empty.
		String usr = this.getIntent().getStringExtra("name");
		txt_user.setText(usr);
	}

	@Override
	protected void addEventListener()
	{
		btnSubmit.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			if (view == btnSubmit)
			{
				// 点击提交按钮
				if (checkUserInput())
				{
					submitField();
				}
			}
		}
	};

	@Override
	protected void handleMessage(Message msg)
	{
		// Only GET_PASSWORD messages are handled here, and submitField always sends them with
		// HANDLE_OK; the progress dialog is closed before any result is shown.
		if (msg.what == HandlerStatus.GET_PASSWORD)
		{
			closeProgress();
			if (msg.arg1 == HandlerStatus.HANDLE_OK)
			{
				String result = (String) msg.obj;
				String resultPassword = "";
				String message = "";
				try
				{
					// Both keys are read with getString, so a reply lacking either key, or one
					// that is not JSON, lands in the catch with the generic error text. Example:
					// {"msg":"1","newPwd":"123456"} passes the check below;
					// {"msg":"1","newPwd":"1234"} fails it and shows the msg value as is.
					JSONObject jsonObject = new JSONObject(result);
					resultPassword = jsonObject.getString("newPwd");
					message = jsonObject.getString("msg");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					message = "用户名或手机号输入有误~";
				}
				// msg为1且新密码长度为6时表示成功
				if ("1".equals(message) && resultPassword.length() == 6)
				{
					Msg.showInfo(this, "随机密码已经发送到手机,若没有获取请50s后重试~");
					this.finish();
				}
				else
				{
					Msg.showInfo(this, message);
				}
			}
			else
			{
				Msg.showInfo(this, "用户名或手机号输入有误~");
			}
		}
	}

	/**
	 * 取消调用网络服务
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog)
	{
		if (thread != null)
			thread.interrupt();
	}

	// 检测用户输入合法性
	private boolean checkUserInput()
	{
		boolean flag = false;
		// Checks run in order and stop at the first failure, so each click shows at most one
		// toast. Values are trimmed first, so whitespace-only input counts as empty.
		String txt_user_value = this.txt_user.getText().toString().trim();
		String txt_phone_value = this.txt_phone.getText().toString().trim();
		if (TextUtils.isEmpty(txt_user_value))
		{
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.checkName2(txt_user_value))
		{
			Toast.makeText(this, "用户名只能包含(中文、英文、字母、数字)，3~15个字符，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(txt_phone_value))
		{
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNotNull(txt_phone_value)
				&& !StringUtils.checkPhoneNumber(txt_phone_value))
		{
			Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
		} else
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * 提交表单
	 */
	private void submitField()
	{
		String urlFindPassword = ApplicationMain.getInstance().getCgtConfig()
				.getRequestUrl()
				+ "admin/interData/mobileClient/getSmsPassword";
		// The message is obtained from baseHandler before the request and filled in later inside
		// the response callback, which reaches it through this final local.
		final Message message = baseHandler.obtainMessage();
		showProgress("正在操作，请稍等...", "找回密码");
		// 建立http请求对象
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String txt_user_value = this.txt_user.getText().toString().trim();
			String txt_phone_value = this.txt_phone.getText().toString().trim();
		 // The fields are re-read and trimmed the same way checkUserInput read them, so the posted
		 // values are the ones that were validated.
		 params.put("userNum", txt_user_value);
		 params.put("phoneNum",txt_phone_value);
		// Fifty-second timeout, matching the 50 s retry hint shown on success.
		asyncHttpClient.setTimeout(50 * 1000);
		asyncHttpClient.post(urlFindPassword, params,
				new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						message.what = HandlerStatus.GET_PASSWORD;
						String response = new String(responseBody);
						// Only a non-empty body reaches handleMessage; it is tagged HANDLE_OK here.
						if (!TextUtils.isEmpty(response))
						{
							message.arg1 = HandlerStatus.HANDLE_OK;
							message.obj = response;
							baseHandler.sendMessage(message);
						} else
						{
							// An empty body never reaches handleMessage, so the dialog has to be
							// closed and the error shown here.
							closeProgress();
							Msg.showInfo(FindPasswordActivity.this,
							"用户名或手机号输入有误~");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error)
					{
						closeProgress();
						Msg.showInfo(FindPasswordActivity.this, "网络异常，请检测网络重试~");
					}
				});
	}
}
