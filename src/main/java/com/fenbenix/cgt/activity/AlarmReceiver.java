/*
 * Closes the app's UI when any broadcast reaches this receiver. It writes -1 under "alarmId"
 * through ConfigLoader, then finishes every activity in BaseActivity's shared list. Any exception
 * is swallowed, so a failure part-way leaves the remaining pages open with no report.
 */
package com.fenbenix.cgt.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenbenix.cgt.util.config.ConfigLoader;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        exitAll();

    }

    /** 退出UI */
    private void exitAll() {
        try {
            //修改定时器ID为-1
            ConfigLoader cf = new ConfigLoader();
            cf.saveValue("alarmId", -1);

            //关闭所有页面
            if(BaseActivity.activedActivity.size() > 0) {
                // An index loop over the live shared list is enough here because finish() only
                // schedules destruction, so the removals made in onDestroy happen after this loop
                // ends.
                for (int i = 0; i < BaseActivity.activedActivity.size(); i++) {
                    Activity activity = BaseActivity.activedActivity.get(i);
                    activity.finish();
                }
            }
        } catch (Exception e) { }

    }

}
