/*
 * Exercises the settings activity against the app-wide CgtConfig that ApplicationMain holds. The
 * first test reaches the page from FrmMain and checks that the fields mirror the config, that the
 * contact and GPS rows start their targets, and that saving writes the edited fields back. The
 * second checks numeric validation, then that saved values survive a re-run of the application's
 * onCreate and that theme and full-screen apply to a new page. The third serves the download code
 * image from a local socket to show the image loads after the page is up. Every save goes through
 * save, which confirms the dialog and drains the main looper.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The settings page shows, checks and saves the config, which the next start and pages use. */
@RunWith(AppTestRunner.class)
public class FrmSettingTest {

    @Test
    public void settingsShowTheConfigOpenTheirEntriesAndSaveEveryField() {
        ApplicationMain.getInstance().getCgtConfig().setNowConfigVersion(2); // the server's: no update lands while the page is read
        ActivityController<FrmMain> homePage = Robolectric.buildActivity(FrmMain.class).setup();
        FrmMain home = homePage.get();
        home.findViewById(R.id.btn_Setting).performClick();
        // The page is built from the intent FrmMain actually started, so any extras it set are
        // read as they would be in the app.
        FrmSetting page = Robolectric.buildActivity(FrmSetting.class, shadowOf(home).getNextStartedActivity()).setup().get();
        homePage.destroy();
        CgtConfig config = ApplicationMain.getInstance().getCgtConfig();
        assertEquals(config.getRequestUrl(), text(page, R.id.txtUrl));
        assertEquals(config.getRequestPicUrl(), text(page, R.id.txtPictureSubmitUrl));
        assertEquals(config.getPageSize() + "", text(page, R.id.txtPagingSize));
        assertEquals("当前系统版本为：1.0", text(page, R.id.labelSettingVersion));
        for (int layer : new int[] {R.id.txtPartLayerIndex, R.id.txtGridLayerIndex}) { // shown, never saved: not editable
            assertEquals((layer == R.id.txtPartLayerIndex ? config.getPartLayerIndex() : config.getGridLayerIndex()) + "", text(page, layer));
            // Clicking does not give the field focus, which is how the test tells that it is
            // read-only.
            page.findViewById(layer).performClick();
            assertFalse(page.findViewById(layer).requestFocus());
        }

        page.findViewById(R.id.layoutContactSetting).performClick();
        // Each settings row is checked only by the next intent it starts; the target activity is
        // never built.
        assertEquals(FrmContact.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.layoutGPSSetting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        ((EditText) page.findViewById(R.id.txtMapServiceUrl)).setText("http://127.0.0.1:8089/map2");
        ((Spinner) page.findViewById(R.id.spinThemeSpin)).setSelection(2);
        ((ToggleButton) page.findViewById(R.id.btnIsFullScreen)).setChecked(true);
        save(page);
        assertEquals("保存配置成功！", ShadowToast.getTextOfLatestToast());
        // A successful save also finishes the page.
        assertTrue(page.isFinishing());
        assertEquals("http://127.0.0.1:8089/map2", config.getMapServiceUrl());
        // Position 2 of the theme spinner is saved as the theme_anim_fade style resource.
        assertEquals(R.style.theme_anim_fade, config.getNowTheme());
        assertTrue(config.isFullScreen());
    }

    @Test
    public void aNonNumberSavesNothingAndSavedValuesAndThemeHoldAfterARestart() {
        FrmSetting page = Robolectric.buildActivity(FrmSetting.class).setup().get();
        ((EditText) page.findViewById(R.id.txtGpsReportTimer)).setText("abc");
        // Only the GPS field is bad here, so its message is the one shown.
        save(page);
        assertEquals("GPS位置回报时间间隔应输入正整数，请重试！", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.txtGpsReportTimer)).setText("30");
        ((EditText) page.findViewById(R.id.txtPagingSize)).setText("");
        // With GPS fixed, an empty paging size is rejected too, so an empty string counts as not a
        // positive integer.
        save(page);
        assertEquals("分页记录数应输入正整数，请重试！", ShadowToast.getTextOfLatestToast());
        // Neither failed save finishes the page.
        assertFalse(page.isFinishing());
        ApplicationMain app = ApplicationMain.getInstance();
        // Re-running onCreate reloads the config from storage; the interval is still 60, so the
        // rejected saves wrote nothing, not even the valid 30.
        app.onCreate();
        assertEquals(60, app.getCgtConfig().getGpsReportTimer());

        ((EditText) page.findViewById(R.id.txtPagingSize)).setText("15");
        ((Spinner) page.findViewById(R.id.spinThemeSpin)).setSelection(3);
        ((ToggleButton) page.findViewById(R.id.btnIsFullScreen)).setChecked(true);
        // With every field valid this save persists both values, which the next reload shows.
        save(page);
        app.onCreate();
        assertEquals(30, app.getCgtConfig().getGpsReportTimer());
        assertEquals(15, app.getCgtConfig().getPageSize());

        // NEEDSHOWCONTACTSETTING set to false hides the contact row on this instance.
        FrmSetting next = Robolectric.buildActivity(FrmSetting.class,
                new Intent(app, FrmSetting.class).putExtra("NEEDSHOWCONTACTSETTING", false)).setup().get();
        // Theme position 3 survives the restart and is applied to the new page as its window
        // animation style, activity_anim_zoom.
        assertEquals(3, ((Spinner) next.findViewById(R.id.spinThemeSpin)).getSelectedItemPosition());
        TypedValue animation = new TypedValue();
        next.getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, animation, true);
        assertEquals(R.style.activity_anim_zoom, animation.resourceId);
        // The full-screen choice saved earlier shows up as FLAG_FULLSCREEN on the new window.
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, next.findViewById(R.id.layoutContactSetting).getVisibility());
    }

    @Test
    public void theDownloadCodeLoadsOffTheUiThreadAndANonUrlShowsNone() throws Exception {
        // Port 0 lets the OS pick a free port, which then goes into the BARCODEPATH config value.
        final ServerSocket host = new ServerSocket(0);
        // accept gives up after ten seconds, so a page that never fetches cannot hold the test
        // forever.
        host.setSoTimeout(10000);
        final CountDownLatch shown = new CountDownLatch(1);
        // A one-element array lets the anonymous thread report back; a captured local could not be
        // assigned from it.
        final boolean[] pageFirst = new boolean[1];
        Thread answer = new Thread() {
            public void run() {
                try (Socket s = host.accept()) {
                    // The reply is held until the page has been built or five seconds pass; true
                    // means setup returned while the request was still waiting, so the fetch did
                    // not block the UI thread.
                    pageFirst[0] = shown.await(5, TimeUnit.SECONDS);
                    // A bare HTTP/1.0 status line and blank line come first, then the PNG bytes;
                    // closing the socket ends the body.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                    s.getOutputStream().write(Files.readAllBytes(new File("src/main/res/drawable/photo01.png").toPath()));
                } catch (Exception e) {
                }
            }
        };
        answer.start();
        // The URL is saved before the page is built so the page finds it when it starts.
        new ConfigLoader().saveValue("BARCODEPATH", "http://127.0.0.1:" + host.getLocalPort() + "/code.png");
        final FrmSetting page = Robolectric.buildActivity(FrmSetting.class).setup().get();
        shown.countDown();
        // join waits until the reply is written, so pageFirst is settled before it is asserted.
        answer.join();
        host.close();
        assertTrue(pageFirst[0]);
        // Polls until the ImageView holds the downloaded drawable.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) page.findViewById(R.id.imageView)).getDrawable() != null;
            }
        });
        // A string that is not a URL makes returnBitMap return null.
        assertNull(page.returnBitMap("二维码"));
    }

    private static String text(FrmSetting page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Presses save and answers OK to "save?". */
    private static void save(FrmSetting page) {
        page.findViewById(R.id.btnSaveConfig).performClick();
        // The confirmation dialog must carry the expected question before OK is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要保存修改的配置文件？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
