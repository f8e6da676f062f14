/*
 * Checks the app's two launcher activities and the tabbed host MainActivity, whose tab pages run
 * inside its LocalActivityManager. launcherEntries asks the package manager which activities
 * answer the launcher intent, and current reads the page the host is showing now. asking counts
 * visible exit dialogs by their message. With it, the back-key test shows that exactly one
 * question appears wherever the focus is, and that only the dialog's OK finishes the host.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The launcher entries, the five tabs, and leaving the app with the back key. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private static List<String> launcherEntries() {
        // setPackage limits the query to this app's manifest.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> names = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    @Test
    public void launcherOpensNewsAndEveryRadioButtonItsTabAndBackClosesAfterOk() {
        assertTrue(launcherEntries().contains(MainActivity.class.getName()));
        // The host opens on the news page before any button is pressed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NewsActivity.class, current(main).getClass());

        // Buttons pair with screens by index; radio_button0 is clicked last, so the loop ends back
        // on the news page whose list the back-key checks then use.
        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
        Class<?>[] screens = {EventUpActivity.class, FrmMapSupMap.class, RankActivity.class, CenterPersonActivity.class, NewsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            ((RadioButton) main.findViewById(buttons[i])).performClick();
            // Idling lets the tab switch take effect before the current page is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], current(main).getClass());
        }

        // the key asks once, whether the tab bar or the page in the tab has the focus, and closes nothing itself
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, asking());
        // The negative button dismisses the first question, so the second press can be checked for
        // one fresh dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Focus moves into the tab page's list to show that the key still brings up the question
        // from there.
        current(main).findViewById(R.id.listview).requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The up event is sent too and still yields only one dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, asking());
        // Showing the question finishes neither the page nor the host.
        assertFalse(current(main).isFinishing() || main.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出本系统？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only confirming finishes the host.
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondLauncherEntryOpensTheInspectorHome() {
        assertTrue(launcherEntries().contains(FrmMain.class.getName()));
        ActivityController<FrmMain> homePage = Robolectric.buildActivity(FrmMain.class).setup();
        FrmMain home = homePage.get();
        // The greeting is checked only by its prefix.
        assertTrue(((TextView) home.findViewById(R.id.txtUserName)).getText().toString().startsWith("您好"));
        homePage.destroy();
    }

    /** How many exit questions are on screen. */
    private static int asking() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Robolectric keeps dismissed dialogs in its list, so isShowing filters out the first,
            // dismissed question.
            if (d.isShowing() && d instanceof AlertDialog
                    && "确认退出本系统？".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                n++;
            }
        }
        return n;
    }

    private static Activity current(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }
}
