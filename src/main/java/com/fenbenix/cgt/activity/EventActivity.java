/*
 * Menu screen of six image buttons, each tied to one event category. Tapping a button checks the
 * login state from the global config at that moment. When logged in, it launches EventUpActivity
 * with a display title and a fixed category id string. Otherwise it shows a prompt and opens
 * LoginActivity. Messages and progress cancellation are not handled here.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

public class EventActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_yuanlin;
    private ImageView iv_shirong;
    private ImageView iv_jiedao;
    private ImageView iv_shizheng;
    private ImageView iv_fangwu;
    private ImageView iv_qita;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {

    }

    @Override
    protected void setLayout() {
        // initActivity has to run before setContentView because it requests a window feature.
        initActivity();
        setContentView(R.layout.activity_event);

        TitleBar titlebar = (TitleBar)findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.event_menu);
        // A help panel id is set even though the help button is hidden on the next line. Back is
        // hidden because this is a top-level menu.
        titlebar.setToHelpPanelId(R.id.layoutSjtbHelp);
        titlebar.setHelpBtnVisible(false);
        titlebar.setBackBtnVisible(false);

        iv_yuanlin=(ImageView)findViewById(R.id.iv_yuanlin);
        iv_shirong=(ImageView)findViewById(R.id.iv_shirong);
        iv_jiedao=(ImageView)findViewById(R.id.iv_jiedao);
        iv_shizheng=(ImageView)findViewById(R.id.iv_shizheng);
        iv_fangwu=(ImageView)findViewById(R.id.iv_fangwu);
        iv_qita=(ImageView)findViewById(R.id.iv_qita);
    }

    @Override
    protected void addEventListener() {
        iv_yuanlin.setOnClickListener(this);
        iv_shirong.setOnClickListener(this);
        iv_jiedao.setOnClickListener(this);
        iv_shizheng.setOnClickListener(this);
        iv_fangwu.setOnClickListener(this);
        iv_qita.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Titles and ids are fixed per view here and do not follow the view names; for example,
        // iv_yuanlin opens "扩展事件". Login is checked on each tap, so after logging in the user only
        // needs to tap again.
        switch (v.getId()){
            case R.id.iv_yuanlin:
                if(ApplicationMain.getInstance().getCgtConfig().isLogin()) {
                    EventUpActivity.launch(this, "扩展事件", "8a880cef4c9d87ce014c9db6fa780050");
                } else {
                    login();
                }
                break;

            case R.id.iv_shirong:
                if(ApplicationMain.getInstance().getCgtConfig().isLogin()) {
                    EventUpActivity.launch(this, "市容环境", "402880822f2d8d88012f2d9013f70001");
                } else {
                    login();
                }
                break;

            case R.id.iv_jiedao:
                if(ApplicationMain.getInstance().getCgtConfig().isLogin()) {
                    EventUpActivity.launch(this, "宣传广告", "402880ea2f53fedc012f5400964d000d");
                } else {
                    login();
                }
                break;

            case R.id.iv_shizheng:
                if(ApplicationMain.getInstance().getCgtConfig().isLogin()) {
                    EventUpActivity.launch(this, "突发事件", "402880822f2d8d88012f2d9052480002");
                } else {
                    login();
                }
                break;

            case R.id.iv_fangwu:
                if(ApplicationMain.getInstance().getCgtConfig().isLogin()) {
                    EventUpActivity.launch(this, "街面秩序", "2c94d0c930b059ae0130b0a9ea3100cc");
                } else {
                    login();
                }
                break;

            case R.id.iv_qita:
                if(ApplicationMain.getInstance().getCgtConfig().isLogin()) {
                    EventUpActivity.launch(this, "施工管理", "402880822f2f6d61012f2f74123f0001");
                } else {
                    login();
                }
                break;

        }
    }

    /**
     * Every button falls back to this when isLogin() is false. It shows the prompt first and then
     * opens the login page.
     */
    private void login() {
        Msg.showInfo(this, "登录才能上班案件呦！ 请登录");
        LoginActivity.launch(this);
    }

}
