/*
 * Edits the signed-in user's nickname and email. onClick calls checkUserInput, which copies the
 * trimmed inputs into nichen and fox. If the nickname passes and a network is found,
 * doPostPersonInfo posts id, name and email to the updateUserInfo endpoint. A non-empty reply
 * becomes a POST_EDITOR_PERSON message, which handleMessage reads as a numeric result code,
 * clearing both inputs on success.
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
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import org.apache.http.Header;

/**
 * 
 * @category 编辑个人资料界面
 *
 */
public class SelfPersonActivity extends BaseActivity implements android.view.View.OnClickListener {
    
	/** 昵称输入框 */
	private EditText et_nichen;
	
	/** 邮箱输入框*/
	private EditText et_fox;

	/** 提交按钮*/
	private Button bt_register;
	
	/**
	 * Filled by checkUserInput just before each submission and passed on to doPostPersonInfo.
	 */
	private String nichen;
	private String fox;
	
	@Override
	protected void setLayout() {

		initActivity();
		setContentView(R.layout.activity_self_person);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.editor_person);
		titlebar.setHelpBtnVisible(false);
		bt_register=(Button)findViewById(R.id.bt_register);
		et_nichen = (EditText)findViewById(R.id.et_nichen);
		et_fox=(EditText)findViewById(R.id.et_fox);
	}
	
	@Override
	protected void addEventListener() {
		bt_register.setOnClickListener(this);
		
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.POST_EDITOR_PERSON) {

			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				String key=(String)msg.obj;
				
				// 0 means failure, 1 success and 2 a taken name; other numbers only close the
				// dialog, and a non-numeric body throws NumberFormatException.
				int result_key = Integer.parseInt(key);
				switch (result_key) {
				case 0:
					Msg.showInfo(SelfPersonActivity.this, "个人资料编辑失败");
					break;
				case 1:
					Msg.showInfo(SelfPersonActivity.this, "个人资料编辑成功");
					// Only the form is cleared after success; the UserModel held by
					// ApplicationMain is not updated here.
					et_nichen.setText("");
					et_fox.setText("");
					break;
				case 2:
					Msg.showInfo(SelfPersonActivity.this, "此用户名已经注册,请换个用户名");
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
	 * 跳转SelfPersonActivity
	 */
	
	public static void launch(Activity activity) {
		
		Intent intent = new Intent(activity, SelfPersonActivity.class);
		
		activity.startActivity(intent);
		
	}

	@Override
	public void onClick(View v) {
		if(checkUserInput()){
			if(StringUtils.detectAvailable(this)){
				String urlEditorPerson = ApplicationMain.getInstance().getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/updateUserInfo";
				// The id comes from the UserModel held by ApplicationMain, so a user must be set
				// there before this screen submits.
				doPostPersonInfo(urlEditorPerson,"编辑个人资料",ApplicationMain.getInstance().getUserModel().getUserId(),nichen,fox);
			}else{
				Msg.showInfo(SelfPersonActivity.this, "网络异常，请检测网络");
			}
			
		}
		
	}
	
	private void doPostPersonInfo(String urlEditorPerson,String title,String userId,String nichen,String fox){
		// One message per request, obtained before sending and filled in by the callback.
		final Message message = baseHandler.obtainMessage();
		showProgress("正在提交个人资料，请稍等...", title);
		AsyncHttpClient asyncHttpClient= new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("name", nichen);
		params.put("email", fox);
		asyncHttpClient.post(urlEditorPerson, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] result) {
				message.what=HandlerStatus.POST_EDITOR_PERSON;
				String response = new String(result);
				// An empty body counts as a failed edit and never reaches handleMessage, so the
				// dialog is closed here.
				if(!TextUtils.isEmpty(response)){
					message.arg1 = HandlerStatus.HANDLE_OK;
					message.obj = response;
					baseHandler.sendMessage(message);
				}else {
					closeProgress();
					Msg.showInfo(SelfPersonActivity.this, "个人资料编辑失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				closeProgress();
				Msg.showInfo(SelfPersonActivity.this, "个人资料编辑失败");
			}
			
		});
	}
	
	/***
	 * 验证用户数据
	 * @return
	 */
	private boolean checkUserInput() {
		boolean returnResult = false;
		nichen = et_nichen.getText().toString().trim();	
		fox = et_fox.getText().toString().trim();	
			// Only the nickname is checked; fox is sent as typed after trimming, even when empty.
			if (!StringUtils.checkName(nichen)) {
				Toast.makeText(this,"昵称只能包含（字符、数字和下划线），4~20个字符，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
			returnResult = true;
		}
		return returnResult;
	}

	public static void lauch(Activity activity) {
		
		Intent intent = new Intent(activity, SelfPersonActivity.class);
		
		activity.startActivity(intent);
		
	}
	
}
