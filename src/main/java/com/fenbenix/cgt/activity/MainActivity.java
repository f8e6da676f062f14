/*
 * Builds the app's main tabbed screen: five tabs, each hosting its own activity, are registered by
 * string tag. A RadioGroup acts as the visible tab bar and maps each button id to a tag. The back
 * key opens an exit confirmation that finishes this activity only when the user agrees.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.peoplecg.R;

public class MainActivity extends TabActivity {
    public TabHost th;
    public static MainActivity mainUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added to the window.
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maintabs);

        // Adds this screen to the shared list of active activities that BaseActivity keeps.
        BaseActivity.activedActivity.add(this);

        th = this.getTabHost();

        // The tag given to newTabSpec is the key that setCurrentTabByTag uses below, so the two
        // strings must match exactly.
        final TabHost.TabSpec ts1 = th
                .newTabSpec("NEWS")
                .setIndicator("NEWS")
                .setContent(new Intent(this, NewsActivity.class));
        th.addTab(ts1);

        final TabHost.TabSpec ts2 = th
                .newTabSpec("EVENT_MENU")
                .setIndicator("EVENT_MENU")
                .setContent(new Intent(this, EventUpActivity.class));
        th.addTab(ts2);

        final TabHost.TabSpec ts3 = th
                .newTabSpec("TRUE_MAP")
                .setIndicator("TRUE_MAP")
                .setContent(new Intent(this, FrmMapSupMap.class));
        th.addTab(ts3);

        final TabHost.TabSpec ts4 = th
                .newTabSpec("RANK_MENU")
                .setIndicator("RANK_MENU")
                .setContent(new Intent(this, RankActivity.class));
        th.addTab(ts4);

        final TabHost.TabSpec ts5 = th
                .newTabSpec("CENTER_MENU")
                .setIndicator("CENTER_MENU")
                .setContent(new Intent(this, CenterPersonActivity.class));
        th.addTab(ts5);

        RadioGroup rgtab = (RadioGroup) this.findViewById(R.id.main_radio);

        rgtab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio button ids map to the tabs in order, for example radio_button2 to TRUE_MAP
                // (FrmMapSupMap); unknown ids leave the current tab as it is.
                switch (checkedId) {
                    case R.id.radio_button0:
                        th.setCurrentTabByTag("NEWS");    //设置NEWS为当前的Tab
                        break;
                    case R.id.radio_button1:
                        th.setCurrentTabByTag("EVENT_MENU");
                        break;
                    case R.id.radio_button2:
                        th.setCurrentTabByTag("TRUE_MAP");
                        break;
                    case R.id.radio_button3:
                        th.setCurrentTabByTag("RANK_MENU");
                        break;
                    case R.id.radio_button4:
                        th.setCurrentTabByTag("CENTER_MENU");
                        break;

                    default:
                        break;
                }

            }
        });

        //选中第一个按钮
        ((RadioButton) this.findViewById(R.id.radio_button0)).setChecked(true);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flg = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false for back, and the activity finishes only after a TRUE answer in the
            // callback; null or false keeps it open.
            Msg.confirm(this, "确认退出本系统？", "提示", new MsgCallback() {

                @Override
                public void callBack(Boolean result) {
                    if (Boolean.TRUE.equals(result)) {
                        finish();
                    }
                }
            });
        } else {
            flg = super.onKeyDown(keyCode, event);// 调用原有有方法
        }
        return flg;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN with repeat count 0 opens the dialog, so holding the key
            // does not stack several dialogs.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                Msg.confirm(this, "确认退出本系统？", "提示", new MsgCallback() {

                    @Override
                    public void callBack(Boolean result) {
                        if (Boolean.TRUE.equals(result)) {
                            finish();
                        }
                    }
                });
            }
            // Every back event, both down and up, is consumed here and never reaches
            // super.dispatchKeyEvent.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
