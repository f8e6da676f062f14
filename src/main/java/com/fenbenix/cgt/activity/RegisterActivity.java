/*
 * Registers a new account. onClick calls checkUserInput, which copies the trimmed inputs into the
 * phone, password and code fields. Only if every check passes and StringUtils.detectAvailable
 * returns true does doPostRegister post them to the regUser endpoint, with the password
 * MD5-hashed. A non-empty reply body is sent to baseHandler as a POST_REGISTER message, and
 * handleMessage reads it as a numeric result code. On success the values go into a new UserModel
 * on ApplicationMain, login is flagged, and the activity finishes with the name and password in
 * its result.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.MD5;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import org.apache.http.Header;

/**
 * 
 * @category 用户注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements android.view.View.OnClickListener {
    
	/** 手机号输入框 */
	private EditText et_register_phone;
	
	/** 用户密码输入框*/
	private EditText et_register_password;
	
	/** 再次输入密码*/
	private EditText et_register_repeat_password;
	
	/** 用户名输入框*/
	private EditText et_register_code;

	/** 注册按钮*/
	private Button bt_register;
	
	/**
	 * Set by checkUserInput and read again by handleMessage, so they must still hold the submitted
	 * values when the reply arrives; code is sent as both loginName and name.
	 */
	private String phone;
	private String code;
	private String password;
	
	@Override
	protected void setLayout() {

		initActivity();
		setContentView(R.layout.activity_register);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.login_register);
		titlebar.setHelpBtnVisible(false);
		et_register_phone = (EditText)findViewById(R.id.et_register_phone);
		et_register_password=(EditText)findViewById(R.id.et_register_password);
		et_register_repeat_password=(EditText)findViewById(R.id.et_register_repeat_password);
		et_register_code=(EditText)findViewById(R.id.et_register_code);
		bt_register=(Button)findViewById(R.id.bt_register);
	}
	
	@Override
	protected void addEventListener() {
		bt_register.setOnClickListener(this);
		
	}

	@Override
	protected void handleMessage(Message msg) {
		// Only POST_REGISTER messages are handled, and closeProgress runs for them whatever arg1
		// holds.
		if (msg.what == HandlerStatus.POST_REGISTER) {

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				String key=(String)msg.obj;
				// The body must be a plain integer: 0 means failure, 1 success and 2 a taken name,
				// while any other number only closes the dialog; a non-numeric body makes parseInt
				// throw NumberFormatException.
				int result_key = Integer.parseInt(key);
				switch (result_key) {
				case 0:
					Msg.showInfo(RegisterActivity.this, "注册失败");
					break;
				case 1:
					Msg.showInfo(RegisterActivity.this, "注册成功");
					UserModel model = new UserModel();
					model.setUserName(code);
					model.setPhone(phone);
					// The session is built from the submitted values because the reply carries
					// only a result code; no user id is set on this model.
					ApplicationMain.getInstance().setUserModel(model);
					ApplicationMain.getInstance().getCgtConfig().setLogin(true);
					Intent resIntent=new Intent();
					resIntent.putExtra("name", code);
					resIntent.putExtra("password", password);
					// Result code 10 hands the name and the unhashed password back to the caller
					// before finish closes the screen.
					this.setResult(10, resIntent);
					finish();
					break;
				case 2:
					Msg.showInfo(RegisterActivity.this, "此用户名已经注册,请换个用户名");
					break;
				default:
					break;
				}
				
			} 
			closeProgress();
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		
	}
	
	/***
	 * 跳转RegisterActiviy
	 */
	
	public static void launch(Activity activity) {
		
		Intent intent = new Intent(activity, RegisterActivity.class);
		
		activity.startActivity(intent);
		
	}

	@Override
	public void onClick(View v) {
		if(checkUserInput()){
			if(StringUtils.detectAvailable(this)){
				String urlRegister = ApplicationMain.getInstance().getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/regUser";
				doPostRegister(urlRegister,"用户注册",code,"","",phone,password);
			}else{
				Msg.showInfo(RegisterActivity.this, "网络异常，请检测网络");
			}
			
		}
		
	}
	
	private void doPostRegister(String urlRegister,String title,String code,String nichen,String fox,String phone,String password){
		// The message is obtained before the request and filled in inside the callback, so each
		// request sends at most one message.
		final Message message = baseHandler.obtainMessage();
		showProgress("正在注册，请稍等...", title);
		AsyncHttpClient asyncHttpClient= new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Only the MD5 of the password is sent, and email always goes out empty.
		String pwdMd5 = MD5.generateMD5(password);
		params.put("loginName", code);
		params.put("name", code);
		params.put("email", "");
		params.put("phone", phone);
		params.put("password", pwdMd5);
		asyncHttpClient.post(urlRegister, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] result) {
				message.what=HandlerStatus.POST_REGISTER;
				String registerCode = new String(result);
				// An empty body is handled here rather than passed on, since handleMessage could
				// not parse it; on this path the dialog has to be closed here too.
				if(!TextUtils.isEmpty(registerCode)){
					message.arg1 = HandlerStatus.HANDLE_OK;
					message.obj = registerCode;
					baseHandler.sendMessage(message);
				}else {
					closeProgress();
					Msg.showInfo(RegisterActivity.this, "网络异常，请检测网络重试~");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport errors and failing HTTP statuses end here, so the dialog is closed and
				// no message is sent.
				closeProgress();
				Msg.showInfo(RegisterActivity.this, "网络异常，请检测网络重试~");
			}
			
		});
	}
	
	/***
	 * 验证用户数据
	 * @return
	 */
	private boolean checkUserInput() {
		// Checks run in order and stop at the first failure, which shows a toast and returns
		// false; some failures also clear a field. For example, if both passwords pass checkPsw
		// but read "abc123" and "abc124", only the repeat field is cleared.
		boolean returnResult = false;
		phone = et_register_phone.getText().toString().trim();	
		password = et_register_password.getText().toString().trim();
		code = et_register_code.getText().toString().trim();
		String repeatPassword = et_register_repeat_password.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.checkName2(code)) {
			Toast.makeText(this,"用户名只能包含(中文、英文、字母、数字)，3~15个字符，请重新输入", Toast.LENGTH_SHORT).show(); 
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.checkPsw(password)) {
			Toast.makeText(this,
					"密码只能包含（字母、数字），6~10个字符，请重新输入", Toast.LENGTH_SHORT).show();
			et_register_password.setText("");
		} else if (TextUtils.isEmpty(repeatPassword)) {
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.checkPsw(repeatPassword)) {
			Toast.makeText(this,
					"密码只能包含（字母、数字），6~10个字符，请重新输入", Toast.LENGTH_SHORT).show();
			et_register_repeat_password.setText("");
		} else if (!password.equals(repeatPassword)) {
			Toast.makeText(this, "您两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			et_register_repeat_password.setText("");
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNotNull(phone)&&! StringUtils.checkPhoneNumber(phone)) {
			Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			returnResult = true;
		}
		return returnResult;
	}

}
