/*
 * Exercises the report page EventUpActivity end to end against the stub server: fill the three
 * text fields, add pictures from the camera and the gallery, pick a map point through
 * FrmMapSupMap, submit, and check the row the server stored. A content provider registered before
 * each test under the media authority answers both the gallery's path lookup and the camera's
 * scan. A camera shot is simulated by copying a drawable to the app's image temp path and
 * returning RESULT_OK with no data. submit compares the reports table's size before and after, so
 * each test reads only the report it caused.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Reporting a problem, with pictures from the camera and the gallery and a point from the map. */
@RunWith(AppTestRunner.class)
public class EventUpActivityTest {

    /**
     * The device's media store: the gallery's one picture, whose DATA column names its file; and the
     * scan that turns the camera's file output into a content URI (targets below 30).
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * This is the file path the query reports. It is static so a test can set it without
         * holding the provider instance, and it stays null until a test sets it.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same fixed content URI for any method, standing as the scan result for the
         * camera's file.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Every query, whatever its URI or selection, gets one row whose single DATA column holds
         * path. Any gallery URI therefore resolves to that one file.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * Every URI reports image/png.
         */
        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs before each test, so every page built in this class resolves media URIs through
     * MediaStoreProvider.
     */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void tileOpensTheReportWhosePicturesFromCameraAndGalleryAreUploaded() throws Exception {
        TestSupport.login("zhangsan", "123456");
        EventActivity menu = Robolectric.buildActivity(EventActivity.class).setup().get();
        // The tile starts the report page, and building EventUpActivity from that intent keeps the
        // extras the tile set, including the case type checked later.
        menu.findViewById(R.id.iv_shirong).performClick();
        EventUpActivity page = Robolectric.buildActivity(EventUpActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        fill(page, "垃圾堆放", "中山路12号", "路口堆放大量垃圾");

        takePhoto(page);
        Intent gallery = choose(page, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real PNG is copied into the files folder so the page can read image bytes from the
        // path the provider names; REPLACE_EXISTING lets reruns overwrite it.
        File picked = new File(page.getFilesDir(), "picked.png");
        Files.copy(new File("src/main/res/drawable/photo02.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MediaStoreProvider.path = picked.getPath();
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        LinearLayout photos = (LinearLayout) page.findViewById(R.id.photo_liner);
        // Two pictures plus the add tile make three children in the strip.
        assertEquals(3, photos.getChildCount());
        assertEquals(View.GONE, photos.getChildAt(2).getVisibility()); // at two pictures the add tile hides

        Map<String, String> report = submit(page, "问题上报成功,请到个人中心查看问题处理进度~");
        // After a successful submit the form is emptied and the strip is back to the single add
        // tile.
        assertEquals("", ((EditText) page.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals(1, photos.getChildCount());
        assertEquals(View.VISIBLE, photos.getChildAt(0).getVisibility());
        assertEquals("283", report.get("userId"));
        assertEquals("垃圾堆放", report.get("title"));
        // The stored type is the id tied to the tapped tile, and a new report starts in state 0.
        assertEquals("402880822f2d8d88012f2d9013f70001", report.get("type"));
        assertEquals("0", report.get("state"));
        // Pictures are stored as one comma-joined string of uploaded URLs. The second entry must
        // point into the stub server's uploads folder.
        String[] pictures = report.get("pictures").split(",");
        assertEquals(2, pictures.length);
        assertTrue(pictures[1].startsWith("http://127.0.0.1:8089/files/uploads/"));
    }

    @Test
    public void loggedOutGoesToLoginEachFieldIsRequiredAndNoPictureSubmitsTheForm() {
        // The server starts without any login, so both the menu and the page must send the user to
        // LoginActivity.
        TestSupport.server();
        EventActivity menu = Robolectric.buildActivity(EventActivity.class).setup().get();
        menu.findViewById(R.id.iv_qita).performClick();
        assertEquals("登录才能上班案件呦！ 请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Built directly without a login, the page also toasts and redirects on its own.
        EventUpActivity page = Robolectric.buildActivity(EventUpActivity.class).setup().get();
        assertEquals("请您先登录，再上报问题~", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // After logging in, the same page instance is reused. Each row of missing leaves exactly
        // one field blank and expects that field's toast, with nothing submitted.
        TestSupport.login("lisi", "123456");
        String[][] missing = {{"", "a", "c", "问题标题不能为空"}, {"t", "", "c", "问题地点不能为空"}, {"t", "a", "", "问题描述不能为空"}};
        for (String[] form : missing) {
            fill(page, form[0], form[1], form[2]);
            page.findViewById(R.id.btn_upload).performClick();
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        fill(page, "井盖缺失", "胜利街20号", "人行道井盖缺失");
        // With no pictures the form submits directly and the page shows its shorter success toast.
        Map<String, String> report = submit(page, "事件上报成功");
        assertEquals("301", report.get("userId"));
        assertEquals("胜利街20号", report.get("address"));
        assertEquals("0", report.get("state"));
        // The user id 301 comes from this test's login, and no pictures means an empty string
        // rather than a missing key.
        assertEquals("", report.get("pictures"));
    }

    @Test
    public void pointPickedOnTheMapAndOnlyTheKeptPictureAreSubmitted() throws Exception {
        TestSupport.login("wangwu", "123456");
        EventUpActivity page = Robolectric.buildActivity(EventUpActivity.class).setup().get();
        // The location button starts the map for a result with needGetLocation 11000. The request
        // is read here so its result can be routed back later.
        page.findViewById(R.id.iv_location).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(11000, pick.getIntExtra("needGetLocation", -1));
        FrmMapSupMap map = Robolectric.buildActivity(FrmMapSupMap.class, pick).setup().get();
        // The bridge's load callback must put the map into click-to-add mode, seen as the last
        // javascript URL loaded.
        FrmMapSupMapTest.bridge(map).mapLoadComplete();
        assertEquals("javascript:mapNavigation.setMapClickAdd();", FrmMapSupMapTest.lastUrl(map));
        // Clicking a point finishes the map with a result. Its code and intent are replayed to the
        // report page, which fills the address from it.
        FrmMapSupMapTest.bridge(map).clickPointOnMap(103.91, 33.036, "胜利街88号附近");
        ShadowActivity picked = shadowOf(map);
        assertTrue(map.isFinishing());
        shadowOf(page).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        assertEquals("胜利街88号附近", ((EditText) page.findViewById(R.id.eventAddress)).getText().toString());

        takePhoto(page);
        // Both shots copy into the same temp path. Each result still adds its own picture to the
        // strip.
        takePhoto(page);
        LinearLayout photos = (LinearLayout) page.findViewById(R.id.photo_liner);
        // Tapping the second picture opens the viewer at index 1, shown as 2/2.
        photos.getChildAt(1).findViewById(R.id.image1).performClick();
        FrmViewImage viewer = Robolectric.buildActivity(FrmViewImage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewFlipper) viewer.findViewById(R.id.viewFlipperContainer)).getDisplayedChild());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.imageForIndex)).getText().toString());

        // Closing the first picture removes its view, leaving one picture and the add tile, which
        // shows again below two pictures.
        photos.getChildAt(0).findViewById(R.id.closeBtn1).performClick();
        assertEquals(2, photos.getChildCount());
        assertEquals(View.VISIBLE, photos.getChildAt(1).getVisibility()); // below two pictures the add tile shows again
        fill(page, "占道经营", "胜利街88号附近", "摊贩占用人行道");
        Map<String, String> report = submit(page, "问题上报成功,请到个人中心查看问题处理进度~");
        // The clicked point's coordinates are stored as decimal strings in xValue and yValue, and
        // only the one kept picture is uploaded.
        assertEquals("103.91", report.get("xValue"));
        assertEquals("33.036", report.get("yValue"));
        assertEquals(1, report.get("pictures").split(",").length);
    }

    /**
     * Sets all three fields on every call; blank strings are allowed so the validation cases can
     * leave one field empty.
     */
    private static void fill(EventUpActivity page, String title, String address, String content) {
        ((EditText) page.findViewById(R.id.eventTitle)).setText(title);
        ((EditText) page.findViewById(R.id.eventAddress)).setText(address);
        ((EditText) page.findViewById(R.id.eventcontent)).setText(content);
    }

    /** Taps the add tile and one of the dialog's items; answers the request the page started. */
    private static Intent choose(EventUpActivity page, int item) {
        // The add tile is always the strip's last child, so its image is the one tapped. Item 0 of
        // the dialog is the camera and item 1 is the gallery.
        LinearLayout photos = (LinearLayout) page.findViewById(R.id.photo_liner);
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // getNextStartedActivityForResult reads and consumes the request, so that exact intent can
        // later be passed to receiveResult.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** The camera writes its photo where the page asked (the temp path) and answers without data. */
    private static void takePhoto(EventUpActivity page) throws Exception {
        Intent camera = choose(page, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The page reads the shot from the image temp path, so the file must exist there before
        // the result arrives. Its parent folders may not exist yet.
        File photo = new File(ApplicationMain.getInstance().getImageTempPath());
        photo.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/photo01.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Submits and waits for the toast; answers the report the server stored last. */
    private static Map<String, String> submit(EventUpActivity page, final String toast) {
        // This is the store's live reports list. Its size before the click marks the index where
        // the new report will land.
        final List<Map<String, String>> reports = TestSupport.server().getStore().table("reports");
        final int before = reports.size();
        page.findViewById(R.id.btn_upload).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one row must be added. Reading at index before returns the new report even when
        // earlier tests left rows behind.
        assertEquals(before + 1, reports.size());
        return reports.get(before);
    }
}
