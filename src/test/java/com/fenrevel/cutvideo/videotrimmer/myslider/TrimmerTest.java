/*
 * Drives ActivityTrimmerNew on real clips. It checks the frame-rate measurement, thumb drags that
 * update the time labels and seek the video, the play/pause icon, the rule that refuses cuts of
 * one second or less, and the service intent started by Done. It also covers an unreadable video,
 * RangeSeekBar on its own, and getTimeForTrackFormat.
 */
package com.fenrevel.cutvideo.videotrimmer.myslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.ServiceVideoProcessingNew;
import com.fenrevel.cutvideo.TestMedia;
import com.fenrevel.cutvideo.ui.RangeSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {

    /**
     * Returns the text shown by the TextView with the given id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void touchSelectsTheCutAndDoneStartsTheExport() throws Exception {
        File video = TestMedia.video(TestMedia.storage("DCIM/Trip/trip.mp4"), 320, 240, 5000, false, 0);
        // AppFlags.frameValue is static and outlives a single test, so it is reset to 0 and a
        // reading of 25 proves that this run measured it.
        AppFlags.frameValue = 0;
        ActivityTrimmerNew trimmer = TestMedia.openTrimmer(TestMedia.start(), video);
        assertEquals(25.0, AppFlags.frameValue, 0.01);
        assertEquals("00:00", text(trimmer, R.id.left_pointer));
        assertEquals("00:05", text(trimmer, R.id.right_pointer));
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) trimmer.findViewById(R.id.seekLayout)).getChildAt(0);
        assertEquals(5000, bar.getSelectedMaxValue());

        // Moving the minimum thumb to 0.2 of 5000 ms selects 1000 ms. The left label shows 00:01,
        // the middle label shows the 4 s that remain, and the video seeks to 1000 ms.
        TestMedia.drag(bar, 0, 0.2);
        assertEquals("00:01", text(trimmer, R.id.left_pointer));
        assertEquals("00:04", text(trimmer, R.id.mid_pointer));
        assertEquals(1000, ((VideoView) trimmer.findViewById(R.id.addcutsvideoview)).getCurrentPosition());
        // Moving the maximum thumb to 0.7 gives 3500 ms, shown as 00:03 because seconds are
        // truncated. The video seeks to the thumb that moved.
        TestMedia.drag(bar, 1, 0.7);
        assertEquals("00:03", text(trimmer, R.id.right_pointer));
        assertEquals(3500, ((VideoView) trimmer.findViewById(R.id.addcutsvideoview)).getCurrentPosition());

        trimmer.videoPlayBtn.performClick();
        assertEquals(R.drawable.video_pause, shadowOf(trimmer.videoPlayBtn.getBackground()).getCreatedFromResId());
        trimmer.videoPlayBtn.performClick();
        assertEquals(R.drawable.icon_video_play, shadowOf(trimmer.videoPlayBtn.getBackground()).getCreatedFromResId());

        // A press at 0.7 grabs the maximum thumb and moves it to 1750 ms, leaving a 750 ms cut, so
        // Done shows the toast and the trimmer stays open.
        TestMedia.drag(bar, 0.7, 0.35);
        trimmer.mButtonDone.performClick();
        assertEquals("Video should be more than 1 second.Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(trimmer.isFinishing());

        TestMedia.drag(bar, 0.35, 0.7);
        // With the cut back at 1000 to 3500 ms, Done starts the export service. No song has been
        // chosen, so the original sound is kept and audioUri is null.
        trimmer.mButtonDone.performClick();
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceVideoProcessingNew.class.getName(), export.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), export.getStringExtra("videoUri"));
        assertEquals(1000, export.getLongExtra("min", -1));
        assertEquals(3500, export.getLongExtra("max", -1));
        assertTrue(export.getBooleanExtra("isOrignalSound", false));
        assertNull(export.getStringExtra("audioUri"));
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void aClipShorterThanTheSamplingWindowIsMeasuredToItsEnd() throws Exception {
        // A 2000 ms clip has 50 frames, and the measurement must still come out at 25 fps.
        File video = TestMedia.video(TestMedia.storage("DCIM/Trip/short.mp4"), 320, 240, 2000, false, 0);
        AppFlags.frameValue = 0;
        TestMedia.openTrimmer(TestMedia.start(), video);
        assertEquals(25.0, AppFlags.frameValue, 0.01);
    }

    @Test
    public void anUnreadableVideoIsReportedAndTheLoadingDialogGoes() throws Exception {
        File broken = TestMedia.storage("DCIM/broken.mp4");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a video".getBytes());
        // MediaHost must be installed before the trimmer is built directly with a "videouripath"
        // extra, which skips the main screen and the gallery.
        MediaHost.install();
        Robolectric.buildActivity(ActivityTrimmerNew.class, new Intent().putExtra("videouripath", broken.getAbsolutePath())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video have some problem retry", ShadowToast.getTextOfLatestToast());
        // After the failure toast, the loading dialog is dismissed rather than left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startsUnder700msCountAsTheBeginning() throws Exception {
        File video = TestMedia.video(TestMedia.storage("DCIM/Trip/trip.mp4"), 320, 240, 5000, false, 0);
        ActivityTrimmerNew trimmer = TestMedia.openTrimmer(TestMedia.start(), video);
        View bar = ((ViewGroup) trimmer.findViewById(R.id.seekLayout)).getChildAt(0);
        // 0.12 of 5000 ms is 600 ms, which is under 700 ms, so the left label shows 00:00 and the
        // middle label shows the full 00:05.
        TestMedia.drag(bar, 0, 0.12);
        assertEquals("00:00", text(trimmer, R.id.left_pointer));
        assertEquals("00:05", text(trimmer, R.id.mid_pointer));
    }

    @Test
    public void barMovesTheNearerThumbWithinBoundsAndKeepsMinBelowMax() {
        // The bar spans 0 to 1000 and is measured and laid out at 332 by 32, so getWidth and
        // getHeight have the values that TestMedia.x and drag use.
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(0, 1000, RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(332, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 332, 32);
        List<String> changes = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> changes.add(min + "-" + max));

        // A press at 0.3 is nearer the minimum thumb at 0 than the maximum thumb at 1, so the
        // minimum becomes 300.
        TestMedia.drag(bar, 0.3, 0.3);
        assertEquals("300-1000", changes.get(changes.size() - 1));
        // A press at 0.8 is nearer the maximum thumb, which moves down to 800.
        TestMedia.drag(bar, 0.8, 0.8);
        assertEquals("300-800", changes.get(changes.size() - 1));
        // the minimum is stopped at the maximum, and the maximum at the minimum
        TestMedia.drag(bar, 0.3, 0.95);
        // The minimum dragged toward 0.95 stops at the maximum, 800.
        assertEquals("800-800", changes.get(changes.size() - 1));
        // With both thumbs at 800, a press at 0.9 moves the maximum thumb.
        TestMedia.drag(bar, 0.9, 0.9);
        assertEquals("800-900", changes.get(changes.size() - 1));
        // drags past either end stop at the bounds
        TestMedia.drag(bar, 0.8, -0.5);
        TestMedia.drag(bar, 0.9, 1.5);
        // The first drag takes the minimum thumb below the track and the second takes the maximum
        // thumb above it, giving 0-1000.
        assertEquals("0-1000", changes.get(changes.size() - 1));
        // The setters clamp to the bar's range: -50 becomes 0 and 2000 becomes 1000.
        bar.setSelectedMinValue(-50);
        bar.setSelectedMaxValue(2000);
        assertEquals(0, (int) bar.getSelectedMinValue());
        assertEquals(1000, (int) bar.getSelectedMaxValue());
    }

    @Test
    public void timeFormatPadsMinutesOnlyWhenAsked() {
        // 75500 ms truncates to 75 s, which is 1 min 15 s, and the minutes get a leading zero only
        // when the flag is true. 3900000 ms is 65 minutes, so minutes are not wrapped into hours,
        // and 999 ms rounds down to 00:00.
        assertEquals("01:15", ActivityTrimmerNew.getTimeForTrackFormat(75500, true));
        assertEquals("1:15", ActivityTrimmerNew.getTimeForTrackFormat(75500, false));
        assertEquals("65:00", ActivityTrimmerNew.getTimeForTrackFormat(3900000, true));
        assertEquals("00:00", ActivityTrimmerNew.getTimeForTrackFormat(999, true));
    }
}
