/*
 * Handles user login: the form is filled from saved settings or from a finished registration, then
 * input is checked, the password is hashed with MD5 and posted to the login endpoint. The HTTP
 * callback packs the parsed UserModel into a handler message with POST_LOGIN and HANDLE_OK.
 * handleMessage then checks for a user id, stores the user in ApplicationMain, and saves the name,
 * id and (optionally) password through ConfigLoader. The username and password fields are shared
 * state: checkUserInput must fill them before a request, because handleMessage later saves them.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.MD5;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.Parser;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import org.apache.http.Header;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Widgets are looked up in setLayout, so they stay null until it runs and must not be used
     * before it.
     */
    private Button bt_login, bt_register;
    private EditText et_login_username, et_password;
    /**
     * Trimmed input captured by checkUserInput; kept here so the success path can save the plain
     * values after the request returns.
     */
    private String username;
    private String password;
    private TextView miss_password = null;

    @Override
    protected void addEventListener() {
        // The same listener handles all three views; onClick tells them apart by view id.
        bt_login.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        miss_password.setOnClickListener(this);

    }

    @Override
    protected void handleMessage(Message msg) {
        // Only POST_LOGIN messages are handled; any other what value leaves the progress dialog
        // open.
        if (msg.what == HandlerStatus.POST_LOGIN) {
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                final UserModel model = (UserModel) msg.obj;

                // A parsed model with an empty user id counts as a failed login, even though the
                // HTTP call itself succeeded.
                if (!TextUtils.isEmpty(model.getUserId())) {
                    Msg.showInfo(this, "登录成功");
                    ApplicationMain.getInstance().setUserModel(model);

                    // A fresh ConfigLoader is used for each save; setPassWord gets the same
                    // instance so all values go through one loader.
                    ConfigLoader configLoader = new ConfigLoader();
                    configLoader.saveLastUserName(username);
                    configLoader.saveValue("USERID", model.getUserId());// 记录userId
                    // Saves the plain trimmed password, not the MD5 hash that was sent, or an
                    // empty string if the remember box is unchecked.
                    setPassWord(configLoader, password);
                    ApplicationMain.getInstance().getCgtConfig().setLogin(true);
                    getAvatar(model.getHeadImg());

                    // Result code 1001 tells a caller that started this screen for a result that
                    // login succeeded.
                    setResult(1001);
                    finish();
                } else
                    Msg.showInfo(this, "用户名、密码错误或网络不稳定，请稍后再试");

            }
            //异步关闭进度框
            closeProgress();
        }

    }

    /**
     * 获取头像
     *
     * @param headImg
     */
    private void getAvatar(String headImg) {
    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {

    }

    @Override
    protected void setLayout() {
        // initActivity is called before setContentView, so anything it sets up is in place before
        // the layout is inflated.
        initActivity();
        setContentView(R.layout.activity_login);

        TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.login_btnlogin);
        titlebar.setHelpBtnVisible(false);

        bt_login = (Button) findViewById(R.id.bt_login);
        bt_register = (Button) findViewById(R.id.bt_register);
        et_login_username = (EditText) findViewById(R.id.et_login_username);
        et_password = (EditText) findViewById(R.id.et_password);
        miss_password = (TextView) findViewById(R.id.miss_password);

    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void doInit() {
        // Prefills from the last saved login; the password is filled only when a user name was
        // saved, and focus moves to the password field.
        String userName = new ConfigLoader().getLastUserName();
        String passWord = new ConfigLoader().getLastPassWord();

        if (!StringUtils.isNullOrEmpty(userName)) {
            et_login_username.setText(userName);
            et_password.setText(passWord);
            et_password.requestFocus();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Password recovery needs a typed account name, which is passed to
            // FindPasswordActivity as the "name" extra.
            case R.id.miss_password:
                //找回密码
                if (TextUtils.isEmpty(et_login_username.getText().toString())) {
                    Msg.showInfo(this, "请输入当前帐号~");
                    return;
                }
                Intent missIntent = new Intent(this, FindPasswordActivity.class);
                missIntent.putExtra("name", et_login_username.getText().toString());
                startActivity(missIntent);
                break;
            case R.id.bt_login:
                // checkUserInput also copies the trimmed text into the username and password
                // fields, which the hashing below depends on.
                if (checkUserInput()) {
                    if (StringUtils.detectAvailable(this)) {
                        // 登录事件
                        String urlLogin = ApplicationMain.getInstance().getCgtConfig().getRequestUrl()
                                + "admin/interData/mobileClient/login";
                        // 在提交到网络之前对密码的处理
                        String pwdMd5 = MD5.generateMD5(password);
                        // Only the MD5 of the password goes over the network; the plain value
                        // stays in the field for saving later.
                        doPostLogin(urlLogin, "用户登录", username, pwdMd5);
                    } else {
                        // With no network, both fields are cleared, so the user has to type the
                        // credentials again.
                        Msg.showInfo(this, "网络异常，请检测网络");
                        et_login_username.setText("");
                        et_password.setText("");
                    }
                }
                break;
            case R.id.bt_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // Started for a result so that onActivityResult can prefill the form after
                // registration.
                startActivityForResult(intent, REG_REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    private static final int REG_REQUEST_CODE = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REG_REQUEST_CODE:
                // Registration reports success with result code 10 and "name" and "password"
                // extras; any other result leaves the form unchanged.
                if (resultCode == 10 && data != null) {
                    String userName = data.getStringExtra("name");
                    String passWord = data.getStringExtra("password");

                    et_login_username.setText(userName);
                    et_password.setText(passWord);
                    et_password.requestFocus();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 登录请求
     */
    private void doPostLogin(String urlLogin, String title, final String username, final String password) {
        // The message is obtained from baseHandler before the request starts, and the success
        // callback fills it in.
        final Message message = baseHandler.obtainMessage();
        showProgress("正在登录中，请稍等...", title);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Timeout of 6000 milliseconds (six seconds) for the login request.
        asyncHttpClient.setTimeout(6000);

        RequestParams params = new RequestParams();
        params.put("loginName", username);
        params.put("password", password);

        asyncHttpClient.post(urlLogin, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                message.what = HandlerStatus.POST_LOGIN;
                // The body is decoded with the platform default charset.
                String loginResult = new String(result);
                // An empty body is handled here as a failure: the dialog is closed directly and no
                // message is sent, so handleMessage never runs for it.
                if (!TextUtils.isEmpty(loginResult)) {
                    UserModel userModel = Parser.getParser().parserUserModel(loginResult);
                    message.arg1 = HandlerStatus.HANDLE_OK;
                    message.obj = userModel;
                    baseHandler.sendMessage(message);
                } else {
                    closeProgress();
                    Msg.showInfo(LoginActivity.this, "用户名、密码错误或网络不稳定，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Every failure, whatever the status code or cause, shows the same message as a
                // wrong password.
                error.printStackTrace();
                closeProgress();
                Msg.showInfo(LoginActivity.this, "用户名、密码错误或网络不稳定，请稍后再试");
            }
        });
    }

    /**
     * 检查用户输入
     *
     * @return
     */
    private boolean checkUserInput() {
        boolean isValid = false;
        // Trimming means input made only of spaces counts as empty and is rejected.
        username = et_login_username.getText().toString().trim();
        password = et_password.getText().toString().trim();
        // The name is checked first, so at most one toast is shown, and the password is checked
        // only once a name is present.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 密码保存
     *
     * @param configLoader
     * @param passWord
     */
    private void setPassWord(ConfigLoader configLoader, String passWord) {
        CheckBox jzmm = (CheckBox) findViewById(R.id.chb_jzmm);

        // The remember-password checkbox is read at save time, so its state when the reply arrives
        // is what counts.
        if (jzmm.isChecked()) {
            configLoader.saveLastPassWord(passWord);
        } else {
            configLoader.saveLastPassWord("");
        }
    }

    /**
     * Shows only a fixed notice and ignores userNum.
     */
    private void getSmsPassword(String userNum) {
        Msg.showInfo(this, "随机密码已经发送到当前帐号绑定手机,若没有获取请50s后重试~");
    }

}
