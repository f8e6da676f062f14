/*
 * Drives the Me tab through Robolectric against the stub server that TestSupport starts. Each test
 * builds a fresh CenterPersonActivity, taps its rows by view id, and checks the toasts, dialogs,
 * started intents and alarms that follow. Work the page finishes later is awaited with waitUntil
 * polling a condition, while dialog button handlers are flushed by idling the main looper. State
 * carries between steps through the ApplicationMain singleton, the stub server's store and the
 * login made by TestSupport.login. The two tests that edit store rows put them back in finally
 * blocks.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/** The Me tab. */
@RunWith(AppTestRunner.class)
public class CenterPersonActivityTest {

    /** The device's media provider, as far as the camera intent asks it (scan the output file). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Ignores the method name, arg and extras and returns a new bundle whose EXTRA_STREAM is
         * one fixed media content URI. That URI is the answer the camera path receives for
         * scanning its output file.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The other provider operations do nothing: creation succeeds, queries and types answer
         * null, and writes report zero rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void loggedOutItemsAskForLoginAndAfterLoginTheHeaderShowsTheUserAndCaseCountsAreFetched() {
        // Only the stub server is started here, and no login happens before the first page is
        // built, so the page starts logged out.
        TestSupport.server();
        CenterPersonActivity page = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        assertEquals("未登录", text(page, R.id.user_name_tv));
        // Each of these rows and the avatar must toast the login prompt and start LoginActivity.
        // getNextStartedActivity consumes the intent it returns, so each loop pass checks only its
        // own click.
        int[] needLogin = {R.id.rela_item0, R.id.rela_item1, R.id.rela_item2, R.id.rela_item6, R.id.user_photo_img};
        for (int item : needLogin) {
            page.findViewById(item).performClick();
            assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }

        TestSupport.login("zhangsan", "123456");
        // A new page is built after the login because the header and the count request are set up
        // when the page is created.
        page = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        assertEquals("zhangsan", text(page, R.id.user_name_tv));
        assertEquals("注销登录", text(page, R.id.user_login_btn));
        // The latest dialog is taken to be the counting progress dialog. The counts themselves are
        // not asserted, so its closing is the only sign that the request finished.
        final ProgressDialog counting = (ProgressDialog) ShadowDialog.getLatestDialog();
        // the dialog closes once the counts came back and were parsed
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !counting.isShowing();
            }
        });

        // The request URL now points at a path the stub server rejects, which checks that a failed
        // count request also closes the progress dialog.
        ApplicationMain.getInstance().getCgtConfig().setRequestUrl("http://127.0.0.1:8089/none/"); // answers 404
        Robolectric.buildActivity(CenterPersonActivity.class).setup();
        final ProgressDialog failing = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !failing.isShowing();
            }
        });
    }

    @Test
    public void aNewerVersionIsDownloadedAndRefusedUnlessSignedLikeTheAppAndAnEqualOneIsCurrent() {
        // The test edits this row map in place and relies on the server answering version checks
        // from it.
        Map<String, String> version = TestSupport.server().getStore().table("apk_version").get(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CenterPersonActivity page = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        page.findViewById(R.id.rela_item3).performClick();
        // The version check answers later, so this polls until the latest alert carries the update
        // title.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        });
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("版本号:" + version.get("VERSIONNAME")));
        // The positive button's handler posts work to the main looper. Idling it lets the download
        // start and its progress dialog appear before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download reaches 100 but is refused: the failure toast appears, and no PublicPCG.apk
        // stays in the config folder.
        toast("更新失败，请确认网络已连接及SD已安装！");
        assertEquals(100, download.getProgress());
        assertFalse(new File(ApplicationMain.getInstance().getConfigPath("PublicPCG.apk")).exists());

        // The saved version code is restored in finally, so later tests still see the newer
        // version even if the current-version check fails.
        String newest = version.get("VERSIONCODE");
        version.put("VERSIONCODE", "1"); // the installed versionCode
        try {
            page.findViewById(R.id.rela_item3).performClick();
            toast("当前已经是最新版本~");
        } finally {
            version.put("VERSIONCODE", newest);
        }
    }

    @Test
    public void clearingTheCacheEmptiesItsFolderAndNetworkSettingsOpenTheSystemSettings() throws Exception {
        CenterPersonActivity page = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        // The file is created inside ApplicationMain.LOCAL_PATH, and clearing the cache must
        // delete it along with the folder's other contents.
        File cached = new File(ApplicationMain.LOCAL_PATH, "cached.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        page.findViewById(R.id.rela_item4).performClick();
        assertFalse(cached.exists());
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());

        // The network row first asks a question. Its positive button, once the looper is idled,
        // starts the system settings action.
        page.findViewById(R.id.rela_item5).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切换当前网络~", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void timedShutdownSetsTheAlarmATapCancelsItAndWhenItFiresEveryPageCloses() {
        CenterPersonActivity page = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        // The shadow lets the test read the next scheduled alarm and fire it without waiting.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        page.findViewById(R.id.rela_item7).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 1小时后
        assertEquals("取消定时关闭任务", text(page, R.id.tv_content7));
        // The alarm must be due one hour from now. The 5000 ms delta absorbs the time between the
        // click and this read.
        assertEquals(System.currentTimeMillis() + 3600000, alarms.peekNextScheduledAlarm().triggerAtTime, 5000);

        // A tap while an alarm is set cancels it instead of opening the menu: a toast, the label
        // back to its idle text, and no alarm pending.
        page.findViewById(R.id.rela_item7).performClick();
        assertEquals("定时任务已取消~", ShadowToast.getTextOfLatestToast());
        assertEquals("定时关闭", text(page, R.id.tv_content7));
        assertEquals(null, alarms.peekNextScheduledAlarm());

        page.findViewById(R.id.rela_item7).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // 30秒
        // A second activity is built before the alarm fires, to show that firing closes pages
        // other than the one that set it.
        TrueMapActivity other = Robolectric.buildActivity(TrueMapActivity.class).setup().get();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(other.isFinishing());
        // getInt defaults to 0, so reading -1 proves the firing wrote alarmId instead of leaving
        // it unset.
        assertEquals(-1, new ConfigLoader().getPreference().getInt("alarmId", 0));
    }

    /**
     * Polls until the latest toast equals the text exactly. It is used where the toast follows
     * work that finishes later.
     */
    private static void toast(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Reads a TextView's current text by view id; the cast fails if the id is some other kind of
     * view.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedUploadedAndShownAfterTheNextLogin() {
        // Registers MediaProvider under the media authority so the media calls made on the camera
        // path get an answer.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        TestSupport.login("zhangsan", "123456");
        CenterPersonActivity page = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        // Item 1 of the avatar menu must start a pick from the album.
        Intent album = choosePhoto(page, 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked content URI must lead straight to a crop intent for that same URI.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());

        Intent camera = choosePhoto(page, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with no data, so the crop works on the file the page asked the camera
        // to write, avatarImage.jpg at the external storage root.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatarImage.jpg")), crop.getData());
        // A 100 by 100 bitmap in the crop result's data extra is what gets uploaded. Its width
        // later tells it apart on the header.
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try {
            shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            toast("头像修改成功");
            // The header only shows the uploaded picture after a fresh login and a newly built
            // page.
            TestSupport.login("zhangsan", "123456");
            final ImageView header = (ImageView) Robolectric.buildActivity(CenterPersonActivity.class).setup().get()
                    .findViewById(R.id.user_photo_img);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return header.getDrawable() instanceof BitmapDrawable
                            && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 100; // not photo01's 64
                }
            });
        } finally {
            // Clearing headImg on user row 283 undoes the upload, so other tests do not see this
            // avatar.
            TestSupport.server().getStore().find("users", "id", "283").put("headImg", "");
        }
    }

    /** Taps the avatar and picks 照相 (0) or 相册 (1) in its menu; answers the intent started. */
    private static Intent choosePhoto(CenterPersonActivity page, int item) {
        // The avatar opens a menu dialog where item 0 is the camera and item 1 is the album.
        // Idling the looper lets the click's posted work run before the started intent is read.
        page.findViewById(R.id.user_photo_img).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }
}
