/*
 * Base class for the app's screens. onCreate fixes the order: apply the theme, call the subclass's
 * setLayout, register the page in the static activedActivity list, bind listeners, then run
 * doInit. onStart and onStop keep a started flag that every page reads. When the last visible
 * tracked page stops, a lights-only notification is posted using FrmMain's intent, and onStart
 * closes it again. baseHandler passes messages to the subclass's handleMessage, and the class also
 * provides progress-dialog, config and version helpers.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.NotificationCreater;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.DbHelper;
import com.fenbenix.peoplecg.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {

    //所有的Activity集合（登录页除外）
    public static List<Activity> activedActivity = new ArrayList<Activity>();

    private ProgressDialog progressDialog = null;

    /**
     * True between onStart and onStop. Other pages read it in onStop to decide whether any tracked
     * page is still in the foreground.
     */
    private boolean started = false;

    public static final String MapReturn_X = "MapReturn_X";
    public static final String MapReturn_Y = "MapReturn_Y";
    public static final String MapReturn_ImageId = "MapReturn_ImageId";
    public static final String MapReturn_ImagePx = "MapReturn_ImagePx";
    public static final String MapReturn_ImagePy = "MapReturn_ImagePy";
    public static final String MapReturn_PartId = "MapReturn_PartId";
    public static final String MapReturn_GridId = "MapReturn_GridId";
    public static final String MapReturn_Address = "MapReturn_Address";
    public static final String MapReturn_LClass = "MapReturn_LClass";
    public static final String MapReturn_SClass = "MapReturn_SClass";
    public static final String MapReturn_Dept1 = "MapReturn_Dept1";
    public static final String MapReturn_Dept2 = "MapReturn_Dept2";
    public static final String MapReturn_Dept3 = "MapReturn_Dept3";

    public static final String SOURCECASEKEY = "SOURCECASEKEY";

    public static final String STREETID = "STREETID";
    public static final String STREETNAME = "STREETNAME";

    public static final String KEY_NOTIFICATIONIDTOCLOSE = "NOTIFICATIONIDTOCLOSE";

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity,
     * normally the main thread. Messages posted from other threads therefore reach handleMessage
     * on that thread, where views can be updated.
     */
    protected Handler baseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //调用自定义的方法
            BaseActivity.this.handleMessage(msg);

        }
    };

    /** 设置显示布局 */
    protected abstract void setLayout();

    /** 添加事件处理 */
    protected abstract void addEventListener();

    /** 处理消息 */
    protected abstract void handleMessage(Message msg);

    /** 取消进度对话框 */
    protected abstract void onCancelProgress(DialogInterface dialog);

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onStart() {

        this.started = true;
        // Any page coming to the foreground closes the notification identified by the icon
        // resource id.
        NotificationCreater.closeNotification(this, R.drawable.exe_icon);

        super.onStart();

        if(this instanceof LoginActivity) {
            // Once the login page starts, the tracked pages from an earlier session are dropped,
            // so later onStop checks and finishAllActivity calls ignore them.
            activedActivity.clear();
        }

    }

    @Override
    protected void onStop() {

        this.started = false;
        super.onStop();

        //发通知用
        boolean haveFocusPage = false;
        FrmMain frmMain = null;

        // An empty list counts as having a focused page, so no notification is posted. This is the
        // case when only the login page is open, since it is never tracked.
        if(activedActivity.size() == 0) {
            haveFocusPage = true;
        }else {
            for (Activity activity : activedActivity) {

                if(activity instanceof BaseActivity) {
                    BaseActivity ba = (BaseActivity)activity;

                    // This page's own flag was cleared just above, so it counts only if it still
                    // holds window focus. Any other tracked page counts if it is started or
                    // focused.
                    if(activity.hasWindowFocus() || ba.isStarted()) {
                        haveFocusPage = true;
                    }

                }

                if(activity instanceof FrmMain) {
                    frmMain = (FrmMain)activity;
                }

            }
        }

        // The notification needs three conditions: no tracked page is visible, the page stopping
        // is not the login page, and a FrmMain instance exists to supply the intent passed to the
        // notification.
        if(!haveFocusPage && !(this instanceof LoginActivity)) {
            if(frmMain != null) {
                String title = "城管通运行中";
                NotificationCreater.createNotificationOnlyLights(this, frmMain.getIntent(), R.drawable.exe_icon, title,"城管通", title);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setLayout so that the layout inflates with
        // it.
        super.setTheme(getCgtConfig().getNowTheme());
        super.onCreate(savedInstanceState);
        // setLayout must create and look up the views before addEventListener binds them.
        // Subclasses also call initActivity here, before setContentView.
        setLayout();

        // The contains check stops a page from being added twice. The login page is never added.
        if (!activedActivity.contains(this) && !(this instanceof LoginActivity)) {
            activedActivity.add(this);
        }

        addEventListener();
        doInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();

        if (activedActivity.contains(this))
            activedActivity.remove(this);

    }

    /** 页面初始化操作<然后可以进行给控件赋值操作等> */
    protected void doInit() {

    }

    /** 页面销毁操作 */
    protected void doDestroy() {

    }

    /** 退出程序 */
    protected void finishAllActivity() {
        // FrmMain is closed through finishActivity(false) rather than finish(). The calling page
        // is skipped in the loop and finished last, after the list is cleared.
        for (Activity activity : activedActivity) {
            if (activity instanceof FrmMain)
                ((FrmMain) activity).finishActivity(false);
            else if (activity != this)
                activity.finish();

        }

        activedActivity.clear();
        finish();
    }

    /**
     * 打开进度时的对话框
     *
     * @param message 提示信息
     * @param title   标题
     */
    protected void showProgress(String message, String title) {
        // If a dialog is already showing, only its title and message change, so repeated calls
        // never stack dialogs. A new dialog can be cancelled, for example with the back key, and
        // cancelling routes to onCancelProgress.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = Msg.showProgressDialog(this, message, title);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelProgress(dialog);
                }
            });
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
    }

    /**
     * 关闭进度框
     */
    protected void closeProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgress build a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * 初始化页面
     */
    public void initActivity() {
        initActivity(getCgtConfig().isFullScreen());
    }

    /**
     * 初始化页面
     *
     * @param fullScreen 是否全屏幕显示
     */
    public void initActivity(boolean fullScreen) {
        // Android requires requestWindowFeature before setContentView, so this must run before the
        // layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 获取应用程序
     *
     * @return 获取全局遍历，类似于JAVA中main方法
     */
    protected ApplicationMain getApplicationMain() {
        return ApplicationMain.getInstance();
    }

    /**
     * 获取配置信息
     *
     * @return 程序配置对象
     */
    protected CgtConfig getCgtConfig() {
        return getApplicationMain().getCgtConfig();
    }

    /**
     * 获取Sqlite访问对象
     *
     * @return Sqlite操作辅助类
     */
    protected DbHelper getDbHelper() {
        return getApplicationMain().getDbHelper();
    }

    /**
     * 获取版本号
     * @return  版本号
     */
    protected int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the method falls back to 0, just as getVersionName falls
        // back to an empty string.
        return 0;
    }

    /**
     * 获取版本名
     * @return  版本名
     */
    protected String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    protected void removeNotification() {
        if(getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            if(bundle != null) {
                // The id to close comes from the launching intent's extras. A missing id gives -1,
                // and any id of 0 or below is skipped.
                int id = bundle.getInt(KEY_NOTIFICATIONIDTOCLOSE, -1);
                if(id > 0) {
                    NotificationCreater.closeNotification(this, id);
                }
            }
        }
    }

}
