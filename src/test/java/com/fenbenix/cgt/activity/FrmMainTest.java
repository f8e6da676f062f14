/*
 * Robolectric tests for the home activity FrmMain, run against the test server that TestSupport
 * provides. They cover the greeting, the counters, the notification and where each button leads;
 * the take-off page title; the map button under another map type; the upload of a case cached in
 * the local casemodel table; the back-key exit guard while an upload hangs; and applying the
 * server config only when its version is newer. The tests share state through the ApplicationMain
 * singleton: its CgtConfig, its database helper and its config-path folders, which the helpers
 * below use directly. Background work is awaited by polling with waitUntil, except in one negative
 * check.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.login;
import static com.fenbenix.cgt.TestSupport.server;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The inspector home, the take-off page, the ArcGIS map, the cached-case upload and the config rule. */
@RunWith(AppTestRunner.class)
public class FrmMainTest {

    @Test
    public void homeGreetsTheUserShowsItsCountsWithOneNoticeAndItsButtonsOpenTheirPages() {
        // The greeting and both counters belong to the logged-in user, so the login must come
        // before the activity is built.
        login("inspector", "123456");
        ActivityController<FrmMain> controller = Robolectric.buildActivity(FrmMain.class).setup();
        FrmMain home = controller.get();
        assertEquals("您好，巡查员!", text(home, R.id.txtUserName));
        int tasks = 0;
        // The expected task count comes from the server's own data, not a fixed number: a report
        // counts when its state is "0" or "2". Three reports in states 0, 1 and 2 would give 2, so
        // txtTask must read "2×".
        for (Map<String, String> report : server().getStore().table("reports")) {
            tasks += "0".equals(report.get("state")) || "2".equals(report.get("state")) ? 1 : 0;
        }
        // The counters fill in from background requests, so each one is polled until it shows its
        // value.
        waitForText(home, R.id.txtMessage, "3×");
        waitForText(home, R.id.txtTask, tasks + "×");
        // the message notice is up, so the task notice (same id) is not posted over it
        List<Notification> notices = shadowOf((NotificationManager) home.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted, and its title is the message reminder.
        assertEquals(1, notices.size());
        assertEquals("城管通消息提醒", notices.get(0).extras.getString(Notification.EXTRA_TITLE));

        // This array and pages below are parallel: clicking buttons[i] must start pages[i]. A new
        // button needs an entry at the same index in both.
        int[] buttons = {R.id.btn_ProblemInput, R.id.btn_ProblemCheck, R.id.btn_ProblemReCheck, R.id.btn_MapView,
                R.id.btn_ProblemHistory, R.id.btn_MyTask, R.id.btn_MsgAlert, R.id.btn_DataSync, R.id.btnDial,
                R.id.btn_Setting, R.id.btn_Help, R.id.btn_TakeOff, R.id.layoutMessage, R.id.layoutTask};
        // The first five buttons all open the same map activity. The help button opens
        // LoginActivity.
        Class<?>[] pages = {FrmMapSupMap.class, FrmMapSupMap.class, FrmMapSupMap.class, FrmMapSupMap.class,
                FrmMapSupMap.class, FrmMyTask.class, FrmMessageAlert.class, FrmDataSync.class, FrmContact.class,
                FrmSetting.class, LoginActivity.class, FrmTakeOff.class, FrmMessageAlert.class, FrmMyTask.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the recorded intent off the queue, so each click is
            // checked against its own intent.
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        controller.destroy();
    }

    @Test
    public void takeOffPageOpensWithItsTitle() {
        FrmTakeOff page = Robolectric.buildActivity(FrmTakeOff.class).setup().get();
        assertEquals("出勤签退", text(page, R.id.titlebar_txtTitle));
    }

    @Test
    public void mapButtonOpensTheArcGisPageAsTheWebMapWhenTheMapTypeIsNotSupermap() {
        ActivityController<FrmMain> controller = Robolectric.buildActivity(FrmMain.class).setup();
        // The click reads the static map type, so it is set after setup and only needs to hold
        // during the click. It is restored in finally because every later test in the run shares
        // this field.
        CgtConfig.MAP_TYPE = "arcgis";
        try {
            controller.get().findViewById(R.id.btn_MapView).performClick();
        } finally {
            CgtConfig.MAP_TYPE = "supermap";
        }
        // The intent recorded by the click is replayed to build the page that it asked for.
        FrmMapForArcGIS map = Robolectric.buildActivity(FrmMapForArcGIS.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((LinearLayout) map.findViewById(R.id.viewMapPanel)).getChildAt(0);
        assertEquals("file:///android_asset/wmts.html", shadowOf(web).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void cachedCaseIsSentWithItsPicturesAndAudioThenItsRowAndFolderAreDeleted() throws Exception {
        login("inspector", "123456");
        // dept3 is left empty here, so the upload falls back to dept2.
        long rowId = cacheCase("缓存案卷一", "d2", "");
        // The case's attachments live in a folder named by the row id under the config path.
        final File folder = new File(ApplicationMain.getInstance().getConfigPath(String.valueOf(rowId)));
        write(new File(folder, "0.jpg"), "picture 0");
        write(new File(folder, "1.jpg"), "picture 1");
        write(new File(folder, "audio.amr"), "audio");
        // Building the home page is enough to start the upload of cached cases; no button is
        // pressed.
        ActivityController<FrmMain> controller = Robolectric.buildActivity(FrmMain.class).setup();
        // The folder is deleted after the upload, so its absence is the signal to stop waiting.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !folder.exists();
            }
        });
        assertEquals(0, cachedRows());
        Map<String, String> sent = server().getStore().find("cases", "situation", "缓存案卷一");
        assertEquals("1", sent.get("bgAdminId"));
        assertEquals("d2", sent.get("dept")); // dept3 is empty, so dept2 goes
        // The server stores the pictures as a comma-separated list, with one entry for each of
        // 0.jpg and 1.jpg.
        assertEquals(2, sent.get("pictures").split(",").length);
        assertTrue(sent.get("audio").endsWith("audio.amr"));
        controller.destroy();
    }

    @Test
    public void backAsksThenClosesAndOpensLoginButRefusesWhileACaseIsUploading() throws Exception {
        login("inspector", "123456");
        // This socket is bound to loopback with a backlog of 1. It accepts the picture connection
        // and never answers, so the upload stays in flight.
        final ServerSocket silentPictureServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The 20 ms accept timeout makes each poll below return false quickly instead of blocking
        // the wait loop.
        silentPictureServer.setSoTimeout(20);
        CgtConfig config = ApplicationMain.getInstance().getCgtConfig();
        config.setNowConfigVersion(99); // keeps the server config from replacing the picture URL
        // Every picture upload is sent to the silent socket.
        config.setPictureSubmitUrl("http://127.0.0.1:" + silentPictureServer.getLocalPort() + "/");
        long rowId = cacheCase("缓存案卷二", "d2", "d3");
        // The picture goes into the same row-id folder that the upload reads.
        write(new File(ApplicationMain.getInstance().getConfigPath(rowId + "/0.jpg")), "picture");
        ActivityController<FrmMain> controller = Robolectric.buildActivity(FrmMain.class).setup();
        final FrmMain home = controller.get();
        // A one-slot array lets the anonymous Callable hand back the accepted connection.
        final Socket[] upload = new Socket[1];
        waitUntil(new Callable<Boolean>() { // the case went in; its picture hangs here
            public Boolean call() throws Exception {
                try {
                    upload[0] = silentPictureServer.accept();
                } catch (SocketTimeoutException e) {
                    return false;
                }
                return true;
            }
        });

        back(home);
        assertEquals("正在上报案卷中，暂时无法退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // Closing the connection makes the hung picture upload fail, which ends the uploading
        // state.
        upload[0].close();
        silentPictureServer.close();
        // The uploading state clears in the background, so back is retried, answering the dialog
        // on each try, until the activity finishes.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                back(home);
                return home.isFinishing();
            }
        });
        // Leaving the home page through back opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void serverConfigIsAppliedFieldByFieldOnlyWhenItsVersionIsNewer() throws Exception {
        login("inspector", "123456");
        CgtConfig config = ApplicationMain.getInstance().getCgtConfig();
        String requestUrl = config.getRequestUrl();
        // The local version equals the server's, so no config should be applied.
        config.setNowConfigVersion(2); // the server's version
        ActivityController<FrmMain> same = Robolectric.buildActivity(FrmMain.class).setup();
        waitForText(same.get(), R.id.txtMessage, "3×");
        // Here nothing can be awaited, because the test checks that something does not happen. A
        // fixed pause and a looper drain give the config request time to land before the toast and
        // the unchanged page size 10 are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("配置信息已更新！"));
        assertEquals(10, config.getPageSize());
        same.destroy();

        // Version 1 is older than the server's 2, so this build applies the server config.
        config.setNowConfigVersion(1);
        ActivityController<FrmMain> older = Robolectric.buildActivity(FrmMain.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("配置信息已更新！");
            }
        });
        // The fields the server sends replace the local ones, and the version moves to 2. The
        // request URL keeps its earlier value, which shows the fields are applied one by one and
        // the whole config is not swapped.
        assertEquals(2, config.getNowConfigVersion());
        assertEquals(15, config.getPageSize());
        assertEquals(30, config.getMsgTaskRequestSeparate());
        assertEquals(20, config.getGpsReportLength());
        assertEquals(requestUrl, config.getRequestUrl());
        older.destroy();
    }

    /** A row of the casemodel table, as the case input page would leave it. */
    private static long cacheCase(String situation, String dept2, String dept3) {
        // The row id returned by insert also names the case's attachment folder.
        ContentValues row = new ContentValues();
        row.put("caseTypeId", "402880822f2d8d88012f2d9013f70001");
        row.put("caseAddress", "中山路12号");
        row.put("caseSituation", situation);
        row.put("caseLongitude", "103.9");
        row.put("caseLatitude", "33.03");
        row.put("dept2", dept2);
        row.put("dept3", dept3);
        return ApplicationMain.getInstance().getDbHelper().getWritableDatabase().insert("casemodel", null, row);
    }

    private static int cachedRows() {
        // There is one count row; a table that is still empty gives 0.
        android.database.Cursor cursor = ApplicationMain.getInstance().getDbHelper().getWritableDatabase()
                .rawQuery("select count(*) from casemodel", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static void write(File file, String text) throws Exception {
        // The row-id folder may not exist yet, so its parents are created first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Back, then OK on the question. */
    private static void back(FrmMain home) {
        // onKeyDown is called directly. The exit question must be the latest dialog, or the
        // assertion fails before OK is pressed.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出本系统？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs whatever the OK button posted, such as the toast or
        // finish, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity page, int id) {
        // Only valid for ids whose view is a TextView; the cast throws for any other view.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void waitForText(final android.app.Activity page, final int id, final String text) {
        // The check runs again on each poll until the text matches exactly.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(page, id));
            }
        });
    }
}
