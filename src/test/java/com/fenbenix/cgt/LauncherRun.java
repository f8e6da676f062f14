/*
 * Starts StubServer and asks the package manager for every activity the manifest lists under
 * MAIN/LAUNCHER. For each one it builds the activity through Robolectric's initial lifecycle and
 * runs the main looper for three seconds so answers to its first requests can arrive. It then
 * prints the visible texts, plus the current tab for a TabActivity, and draws the window into a
 * PNG. The test asserts nothing, so it fails only when a screen or the drawing throws.
 */
package com.fenbenix.cgt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (README: mvn test -Plauncher): starts the stand-in server, opens every
 * MAIN/LAUNCHER activity of the manifest as the launcher would, prints the texts on its screen and
 * saves a picture of it as target/launcher-<Activity>.png. Kept out of the plain test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void openEveryLauncherScreen() throws Exception {
        TestSupport.server();
        // setPackage limits the query to this app's own activities. Each entry below then starts
        // from a copy of this intent with the class set.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        for (ResolveInfo entry : entries) {
            Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // give the screen's first requests to the stand-in server time to come back
            long until = System.currentTimeMillis() + 3000;
            // Idling runs callbacks the network threads have already posted, and sleeping gives
            // those threads time to post more. At 50 ms a turn, three seconds is about 60 rounds.
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + entry.activityInfo.name + " ==");
            if (activity instanceof TabActivity) {
                // For a tab host the shown content belongs to the child activity picked by its
                // local activity manager. Null means no tab has been started.
                Activity tab = ((TabActivity) activity).getLocalActivityManager().getCurrentActivity();
                System.out.println("current tab: " + (tab == null ? "none" : tab.getClass().getName()));
            }
            for (String text : TestSupport.texts(root)) {
                System.out.println("  " + text);
            }
            File png = new File("target/launcher-" + type.getSimpleName() + ".png");
            save(root, png);
            System.out.println("picture: " + png.getAbsolutePath());
        }
    }

    private static void save(View root, File file) throws Exception {
        // A window that was never laid out reports 0 by 0, and createBitmap rejects zero sizes, so
        // 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
