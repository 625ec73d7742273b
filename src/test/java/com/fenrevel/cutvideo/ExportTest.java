/*
 * Exercises the export service end to end under Robolectric and decodes each result with JavaCV's
 * FFmpegFrameGrabber. Most tests build source media through TestMedia and start
 * ServiceVideoProcessingNew with the extras the trimmer sends. Each then waits for the service to
 * stop itself and inspects the single file written to Movies/CE_VidCutter: size, duration, channel
 * count and audio length. Other tests drive the real screens from the launcher to My Creations,
 * cancel an export midway, and check that a failed export is reported as cancelled on the progress
 * screen. setUp resets the shared AppFlags before each test.
 */
package com.fenrevel.cutvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrevel.cutvideo.mycreations.ActivityMyCreations;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;

import java.io.File;

import mediahost.MediaHost;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Before
    public void setUp() {
        MediaHost.install();
        // Static flags persist across tests in one run, so they are reset to known values here.
        AppFlags.frameValue = 25;
        AppFlags.progressVal = 0;
        AppFlags.strname = "";
    }

    /** Runs the service with the extras the trimmer gives it and waits for it to stop. */
    private static ServiceVideoProcessingNew export(File video, long min, long max, boolean original, File song, int musicPosition) throws Exception {
        // min and max are the cut's bounds in milliseconds, as the 500..3500 cut below yielding
        // about 3000 ms shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceVideoProcessingNew.class)
                .putExtra("videoUri", video.getAbsolutePath()).putExtra("min", min).putExtra("max", max)
                .putExtra("isOrignalSound", original).putExtra("audioUri", song == null ? null : song.getAbsolutePath())
                .putExtra("musicPosition", musicPosition);
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceVideoProcessingNew service = Robolectric.buildService(ServiceVideoProcessingNew.class, intent).create().startCommand(0, 1).get();
        // isStoppedBySelf turns true once the service calls stopSelf, which marks the end of its
        // work.
        TestMedia.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 60000);
        return service;
    }

    /** The one export in Movies/CE_VidCutter: {width, height, ms, audio channels, ms of audio}. */
    static long[] output() throws Exception {
        // listFiles returns null for a missing folder, so the length check also fails when nothing
        // was written.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CE_VidCutter").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("My_Video_\\d+\\.mp4"));
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(files[0])) {
            grabber.start();
            // getLengthInTime is in microseconds, so dividing by 1000 gives ms; index 4 stays 0
            // when there is no audio.
            long[] facts = {grabber.getImageWidth(), grabber.getImageHeight(), grabber.getLengthInTime() / 1000, grabber.getAudioChannels(), 0};
            long samples = 0;
            for (Frame frame; (frame = grabber.grabSamples()) != null; ) {
                // The lengths of each frame's first sample buffer are summed; divided by the
                // sample rate they give ms, so 88200 at 44100 Hz is 2000 ms.
                samples += frame.samples[0].limit();
            }
            // The rate check keeps a file without audio from causing a division by zero.
            if (grabber.getSampleRate() > 0) {
                facts[4] = samples * 1000 / grabber.getSampleRate();
            }
            return facts;
        }
    }

    private static void assertNear(long expected, long actual, long tolerance) {
        assertTrue("expected " + expected + " +- " + tolerance + " but was " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void originalSoundKeepsTheCutAndItsSound() throws Exception {
        // A 4000 ms source cut at 1000..3000 should give 2000 ms of picture and of the original
        // mono sound.
        ServiceVideoProcessingNew service = export(TestMedia.video(TestMedia.storage("DCIM/a.mp4"), 320, 240, 4000, true, 0), 1000, 3000, true, null, 0);
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals("Exporting Video...", running.extras.getString(Notification.EXTRA_TEXT));
        long[] out = output();
        assertEquals(320, out[0]);
        assertEquals(240, out[1]);
        assertNear(2000, out[2], 120);
        assertEquals(1, out[3]);
        assertNear(2000, out[4], 150);
    }

    @Test
    public void musicIsLoopedFromItsStartUnderTheCut() throws Exception {
        File song = TestMedia.song(TestMedia.storage("Music/tone.m4a"), 1500);
        // A 1500 ms song started at 500 ms under a 3000 ms cut: the audio must still last about
        // 3000 ms, so the song has to repeat.
        export(TestMedia.video(TestMedia.storage("DCIM/a.mp4"), 320, 240, 4000, true, 0), 500, 3500, false, song, 500);
        long[] out = output();
        assertNear(3000, out[2], 150);
        assertNear(3000, out[4], 200);
    }

    @Test
    public void noSoundWritesVideoOnly() throws Exception {
        export(TestMedia.video(TestMedia.storage("DCIM/a.mp4"), 320, 240, 3000, true, 0), 0, 2000, false, null, 0);
        long[] out = output();
        assertNear(2000, out[2], 120);
        // With neither original sound nor a song, the output has no audio stream at all.
        assertEquals(0, out[3]);
    }

    @Test
    public void shorterSideIsLimitedTo720() throws Exception {
        // A 1280x960 source comes out 960x720: the shorter side drops to 720 and the width keeps
        // the 4:3 ratio.
        export(TestMedia.video(TestMedia.storage("DCIM/big.mp4"), 1280, 960, 1200, false, 0), 0, 1000, false, null, 0);
        long[] out = output();
        assertEquals(960, out[0]);
        assertEquals(720, out[1]);
    }

    @Test
    public void rotationMetadataTurnsThePixels() throws Exception {
        // A 320x240 source with 90-degree rotation metadata must come out as 240x320 pixels.
        export(TestMedia.video(TestMedia.storage("DCIM/turned.mp4"), 320, 240, 1500, false, 90), 0, 1000, false, null, 0);
        long[] out = output();
        assertEquals(240, out[0]);
        assertEquals(320, out[1]);
    }

    @Test
    public void cutFromTheMainScreenEndsInMyCreations() throws Exception {
        File video = TestMedia.video(TestMedia.storage("DCIM/Trip/trip.mp4"), 640, 480, 5000, true, 0);
        ActivityMainLauncher main = TestMedia.start();
        ActivityTrimmerNew trimmer = TestMedia.openTrimmer(main, video);
        View bar = ((ViewGroup) trimmer.findViewById(R.id.seekLayout)).getChildAt(0);
        // The expected 2500 ms below is the span between 0.2 and 0.7 of this 5000 ms clip.
        TestMedia.drag(bar, 0, 0.2);
        TestMedia.drag(bar, 1, 0.7);
        trimmer.mButtonDone.performClick();
        // Delivers the trimmer's result to the launcher, whose onActivityResult starts the
        // progress screen that is launched next.
        MediaHost.result(main, trimmer);
        ActivityProgressShow progress = MediaHost.launch(main, ActivityProgressShow.class);
        ServiceVideoProcessingNew service = MediaHost.runService(ServiceVideoProcessingNew.class);
        TextView status = progress.findViewById(R.id.textView1);
        // Both conditions are needed: the service has stopped and the screen shows success.
        TestMedia.idleUntil(() -> shadowOf(service).isStoppedBySelf() && status.getText().toString().equals("Export Successful"), 60000);

        Button result = progress.findViewById(R.id.nbtnCancel);
        // After success, the cancel button is relabelled Result and leads on to My Creations.
        assertEquals("Result", result.getText().toString());
        result.performClick();
        GridView grid = MediaHost.launch(progress, ActivityMyCreations.class).findViewById(R.id.simpleListview);
        assertEquals(1, grid.getAdapter().getCount());
        long[] out = output();
        assertEquals(640, out[0]);
        assertEquals(480, out[1]);
        assertNear(2500, out[2], 120);
        assertEquals(1, out[3]);
    }

    @Test
    public void cancelOnTheProgressScreenStopsTheExportAndDeletesThePartialFile() throws Exception {
        cancelMidway(null);
    }

    @Test
    public void cancelWithASongChosenStopsTheExportToo() throws Exception {
        cancelMidway(TestMedia.song(TestMedia.storage("Music/tone.m4a"), 1500));
    }

    private static void cancelMidway(File song) throws Exception {
        File video = TestMedia.video(TestMedia.storage("DCIM/long.mp4"), 320, 240, 10000, false, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceVideoProcessingNew.class)
                .putExtra("videoUri", video.getAbsolutePath()).putExtra("min", 0L).putExtra("max", 10000L)
                .putExtra("audioUri", song == null ? null : song.getAbsolutePath());
        AppFlags.isVideoConversionProgress = true;
        ActivityProgressShow progress = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
        ServiceVideoProcessingNew service = Robolectric.buildService(ServiceVideoProcessingNew.class, intent).create().startCommand(0, 1).get();
        TextView status = progress.findViewById(R.id.textView1);
        // Waits for visible progress, so the cancel hits an export that has already written part
        // of its file.
        TestMedia.idleUntil(() -> AppFlags.progressVal > 5 && status.getText().toString().matches("Exporting\\.\\.\\. [1-9]\\d*%"), 30000);
        // AppFlags.strname holds the output path of the running export.
        File partial = new File(AppFlags.strname);
        assertTrue(partial.getName().startsWith("My_Video_") && partial.exists());

        progress.findViewById(R.id.nbtnCancel).performClick();
        // Cancel closes the progress screen at once; the service stops afterwards.
        assertTrue(progress.isFinishing());
        TestMedia.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 30000);
        // The partial output must be gone once the service has stopped.
        assertFalse(partial.exists());
    }

    @Test
    public void anExportThatCannotReadOrWriteIsNotShownAsASuccess() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CE_VidCutter");
        // a source with no video frame
        assertEquals("Exporting video Cancel", exportOnTheProgressScreen(TestMedia.song(TestMedia.storage("DCIM/voice.mp4"), 1500)));
        assertEquals(0, folder.listFiles().length);
        // an output folder that can't be made, as a file stands in its place
        folder.delete();
        folder.createNewFile();
        assertEquals("Exporting video Cancel", exportOnTheProgressScreen(TestMedia.video(TestMedia.storage("DCIM/a.mp4"), 320, 240, 1500, true, 0)));
    }

    private static String exportOnTheProgressScreen(File video) throws Exception {
        AppFlags.isVideoConversionProgress = true;
        ActivityProgressShow progress = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
        export(video, 0, 1000, true, null, 0);
        Button button = progress.findViewById(R.id.nbtnCancel);
        // The button turns to Result on both success and failure, so only the status text tells
        // them apart.
        TestMedia.idleUntil(() -> button.getText().toString().equals("Result"), 10000);
        return ((TextView) progress.findViewById(R.id.textView1)).getText().toString();
    }
}
