/*
 * Inflates three custom controls from their layouts through the application context and drives
 * them directly. The first test checks that a home-menu button in the main layout shows the image
 * and text set on it. The second adds bitmaps to ImagesLayout and follows its preview and count
 * callbacks, its saved paths and what closing a picture does. The third clicks
 * SimpleSoundRecorder's buttons through record, stop, play and delete, and checks its state, which
 * buttons are enabled, and its toasts.
 */
package com.fenbenix.cgt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The custom controls, each through its layout: ImageTextButton, and ImagesLayout and SimpleSoundRecorder, which no screen shows. */
@RunWith(AppTestRunner.class)
public class SpareControlsTest {

    @Test
    public void homeMenuButtonsShowTheImageAndTextOfTheirAttributes() {
        // btn_DataSync is an ImageTextButton; its image and label are found by the ids mImageView
        // and mTextView.
        View button = inflate(R.layout.main).findViewById(R.id.btn_DataSync);
        ImageView image = (ImageView) button.findViewById(R.id.mImageView);
        assertEquals(R.drawable.main_datasync, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("数据同步", ((TextView) button.findViewById(R.id.mTextView)).getText().toString());
    }

    @Test
    public void imagesLayoutShowsThreePicturesWithCloseAndPreviewAndSavesThemOnceUntilTheyChange() {
        final ImagesLayout layout = (ImagesLayout) inflate(R.layout.imagelayout);
        final List<Integer> counts = new ArrayList<Integer>();
        final List<Integer> previews = new ArrayList<Integer>();
        // The callback types are inner classes, so they are created through the layout instance.
        layout.setOnCountChange(layout.new OnCountChange() {
            public void getNowCount(int count) {
                counts.add(count);
            }
        });
        layout.setOnPreviewImage(layout.new OnPreviewImage() {
            public void previewImage(int index) {
                previews.add(index);
            }
        });
        Bitmap a = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each add returns true while a slot is free; two of the three slots are filled.
        assertTrue(layout.addSelectedImage(a));
        assertTrue(layout.addSelectedImage(b));
        // The empty third slot holds a drawable with no bitmap.
        assertNull(shown(layout, R.id.image3));
        layout.findViewById(R.id.image2).performClick();
        // Clicking image2 previews index 1; clicking the empty image3 gives no preview, so only
        // one index is recorded.
        layout.findViewById(R.id.image3).performClick();
        assertEquals("[1]", previews.toString());

        // Saves the two bitmaps as files and returns their paths.
        List<String> paths = layout.getSelectedImagesPath();
        assertEquals(2, paths.size());
        assertTrue(new File(paths.get(1)).exists());
        // A second call with no change gives the same list, so the files are not written again.
        assertSame(paths, layout.getSelectedImagesPath());

        layout.findViewById(R.id.closeBtn1).performClick();
        // The count callback ran after each add and after the close: 1, 2, then 1.
        assertEquals("[1, 2, 1]", counts.toString());
        // Closing the first picture moves the second into slot 1 and empties slot 2.
        assertSame(b, shown(layout, R.id.image1));
        assertNull(shown(layout, R.id.image2));
        // The change makes the next call build a new list holding the one remaining path.
        assertNotSame(paths, layout.getSelectedImagesPath());
        assertEquals(1, layout.getSelectedImagesPath().size());
    }

    @Test
    public void soundRecorderRecordsStopsPlaysAndDeletesByItsStateRules() throws Exception {
        SimpleSoundRecorder recorder = (SimpleSoundRecorder) inflate(R.layout.soundrecorderview);
        // Gives the recorder a size before its buttons are clicked.
        recorder.measure(0, 0);
        recorder.layout(0, 0, 400, 80);
        View record = recorder.findViewById(R.id.btnRecord);
        View play = recorder.findViewById(R.id.btnPlay);
        View stop = recorder.findViewById(R.id.btnStop);

        play.performClick();
        assertEquals("未找到已录制的文件!", ShadowToast.getTextOfLatestToast());
        record.performClick();
        assertEquals("开始录音!", ShadowToast.getTextOfLatestToast());
        assertEquals(recorder.RECORD, recorder.getNowState());
        assertFalse(record.isEnabled());
        stop.performClick();
        assertEquals("录音停止!", ShadowToast.getTextOfLatestToast());
        // No file was created at the recording path this time, so after stopping, the recorder
        // reports no path.
        assertNull(recorder.getRecordFilePath());

        record.performClick();
        File sound = new File(recorder.getRecordFilePath());
        // The test creates the file itself; stopping then finds it, and the recorder reports the
        // sound file as present.
        assertTrue(sound.createNewFile());
        stop.performClick();
        assertEquals(recorder.STOP, recorder.getNowState());
        assertTrue(record.isEnabled());
        assertTrue(recorder.getIsSoundFileExists());
        int toasts = ShadowToast.shownToastCount();
        // A second stop while already stopped shows no toast.
        stop.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Registers a 1000 ms duration for the file's path, which ShadowMediaPlayer needs before
        // that source can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        assertEquals("开始播放!", ShadowToast.getTextOfLatestToast());
        assertEquals(recorder.PLAY, recorder.getNowState());
        assertFalse(play.isEnabled());
        int toasts2 = ShadowToast.shownToastCount();
        record.performClick(); // stops the playback first
        // Two toasts: one for stopping playback and one for starting to record.
        assertEquals(toasts2 + 2, ShadowToast.shownToastCount());
        play.performClick(); // stops the recording first
        // Again two: the recording stops and playback starts, which leaves the state at PLAY.
        assertEquals(toasts2 + 4, ShadowToast.shownToastCount());
        assertEquals(recorder.PLAY, recorder.getNowState());
        stop.performClick();
        assertEquals("播放停止!", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isEnabled());

        // Deleting clears the recording, so pressing play again finds no file.
        recorder.findViewById(R.id.btnDelete).performClick();
        assertEquals("录音记录已清除!", ShadowToast.getTextOfLatestToast());
        play.performClick();
        assertEquals("未找到已录制的文件!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Expects the image's drawable to be a BitmapDrawable; an empty slot gives a null bitmap.
     */
    private static Bitmap shown(View layout, int imageId) {
        return ((BitmapDrawable) ((ImageView) layout.findViewById(imageId)).getDrawable()).getBitmap();
    }

    /**
     * Inflates with no parent, so the layout's own root is returned, such as the ImagesLayout or
     * SimpleSoundRecorder itself.
     */
    private static View inflate(int layout) {
        return LayoutInflater.from(ApplicationMain.getInstance()).inflate(layout, null);
    }
}
