/*
 * Builds small real media files with JavaCV's FFmpegFrameRecorder under the emulated external
 * storage, then drives the app's screens as a user would. video and song write MPEG-4 containers
 * whose audio comes from tone, a 440 Hz sine at RATE samples per second. x and drag turn fractions
 * of a seek bar's track into touch events, and idleUntil pumps the main looper while the app's own
 * threads work. start installs MediaHost and launches the main screen. openGallery, pick and
 * openTrimmer then chain clicks with MediaHost.launch and MediaHost.result, so each step needs the
 * activity returned by the step before it.
 */
package com.fenrevel.cutvideo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrevel.cutvideo.videogallery.ActivityVideoGallery;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.function.BooleanSupplier;

import mediahost.MediaHost;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Small real media made with JavaCV, and the walk a user takes from the main screen.
 */
public final class TestMedia {
    /**
     * One sample rate serves video sound, songs and tone. tone divides by it to get time, so
     * chunks that are recorded one after another join without a jump in phase.
     */
    static final int RATE = 44100;

    public static File storage(String path) {
        // Paths are relative to the emulated external storage root, so "DCIM/Trip/a.mp4" ends up
        // in a folder named Trip that the gallery lists.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** An MPEG-4 video at 25 fps, optionally with a 440 Hz tone and rotation metadata. */
    public static File video(File file, int width, int height, int ms, boolean sound, int rotation) throws Exception {
        // Parent folders are created first, so nested paths such as DCIM/Trip exist before the
        // recorder opens the file.
        file.getParentFile().mkdirs();
        // The last argument is the audio channel count: 1 with sound, and 0 leaves the file with
        // no audio stream.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, width, height, sound ? 1 : 0)) {
            recorder.setFormat("mp4");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setFrameRate(25);
            recorder.setSampleRate(RATE);
            recorder.setDisplayRotation(-rotation);
            recorder.start();
            // A single 3-channel, 8-bit frame is reused for every picture, and its buffer is
            // overwritten in place on each pass.
            Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
            ByteBuffer pixels = (ByteBuffer) frame.image[0];
            // The frame count uses integer division, so 5000 ms gives 125 frames, 1200 ms gives 30
            // frames and 1999 ms gives 49 frames (1.96 s).
            for (int i = 0; i < ms * 25 / 1000; i++) {
                for (int p = 0; p < pixels.capacity(); p++) {
                    // p / (width * 3) is the pixel row, so each frame is a vertical gradient
                    // shifted by 8 per frame. The byte cast wraps at 256; for example, frame 2,
                    // row 10 gives 26.
                    pixels.put(p, (byte) (i * 8 + p / (width * 3)));
                }
                recorder.record(frame);
                if (sound) {
                    // Each frame gets RATE / 25 = 1764 samples starting at i * 1764, so the sound
                    // runs exactly as long as the frames do.
                    recorder.recordSamples(RATE, 1, tone(RATE / 25, i * RATE / 25));
                }
            }
        }
        return file;
    }

    /** An AAC song of a plain tone. */
    public static File song(File file, int ms) throws Exception {
        file.getParentFile().mkdirs();
        // Audio only, with one channel; no image size is given.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 1)) {
            recorder.setFormat("mp4");
            recorder.setSampleRate(RATE);
            recorder.start();
            // Sound is written in 100 ms chunks of 4410 samples, and the loop rounds up: 3000 ms
            // gives 30 chunks, but 150 ms would give 2 chunks, which is 200 ms.
            for (int done = 0; done < ms; done += 100) {
                recorder.recordSamples(RATE, 1, tone(RATE / 10, done * RATE / 1000));
            }
        }
        return file;
    }

    private static ShortBuffer tone(int samples, int start) {
        ShortBuffer buffer = ShortBuffer.allocate(samples);
        for (int s = 0; s < samples; s++) {
            // The absolute sample index start + s keeps the sine continuous across calls. An
            // amplitude of 8000 stays well inside the short range.
            buffer.put((short) (8000 * Math.sin(2 * Math.PI * 440 * (start + s) / RATE)));
        }
        // flip sets the limit to the samples written and the position back to 0, so the recorder
        // reads the buffer from its start.
        buffer.flip();
        return buffer;
    }

    /** The x of a fraction of the bar's track, between the thumbs' half widths. */
    public static float x(View bar, double fraction) {
        // Half of the seek_thumb bitmap's width is the inset on each side of the track, which
        // assumes the bar draws that same bitmap. Fraction 0 maps to half, 1 maps to width - half,
        // and values outside 0..1 land beyond the track.
        float half = BitmapFactory.decodeResource(bar.getResources(), R.drawable.seek_thumb).getWidth() / 2f;
        return (float) (half + fraction * (bar.getWidth() - 2 * half));
    }

    /** Drags a thumb from one fraction of the bar's track to another. */
    public static void drag(View bar, double from, double to) {
        // The three events share one down time and sit 10 ms apart, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The down point picks which thumb is grabbed. There is no move between from and to, so
        // the bar sees one jump.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(bar, from), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x(bar, to), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x(bar, to), y, 0));
    }

    /** Runs the main looper until done holds, as time passes for the app's threads. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline uses wall-clock time because background threads run in real time and do not
        // follow the paused looper clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs everything queued on the main looper, which is where work posted back from
            // the app's threads ends up.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping between polls gives the app's threads time to make progress.
            Thread.sleep(20);
        }
    }

    public static ActivityMainLauncher start() {
        // MediaHost is installed before the activity is built. setup takes the activity through
        // create, start and resume.
        MediaHost.install();
        return Robolectric.buildActivity(ActivityMainLauncher.class).setup().get();
    }

    public static ActivityVideoGallery openGallery(ActivityMainLauncher main) {
        // The import button is clicked first, and then MediaHost.launch from main returns the
        // gallery activity.
        main.findViewById(R.id.btnImport).performClick();
        return MediaHost.launch(main, ActivityVideoGallery.class);
    }

    /** The grid cell (a fresh view from its adapter) whose text view id shows text. */
    public static View cell(GridView grid, int textId, String text) {
        // Each cell is built fresh with a null convertView, so it is not the view attached to the
        // grid, but clicks on it still reach the adapter's listeners. If two cells show the same
        // text, the first one is returned.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View view = grid.getAdapter().getView(i, null, grid);
            if (((TextView) view.findViewById(textId)).getText().toString().equals(text)) {
                return view;
            }
        }
        // A missing cell fails the test here rather than returning null.
        throw new AssertionError("no cell " + text);
    }

    /** Taps a folder cell (the click sits on the thumbnail's parent). */
    public static void openFolder(ActivityVideoGallery gallery, String folder) {
        ((View) cell(gallery.findViewById(R.id.gridview12), R.id.nameTextViewFromMediaChooserBucketRowView, folder)
                .findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
    }

    /** Taps the video's folder, then the video's thumbnail. */
    public static void pick(ActivityVideoGallery gallery, File video) {
        // The folder cell is matched by the parent directory's name, for example "Trip" for
        // DCIM/Trip/trip.mp4. The grid then lists videos, so the second lookup matches on txtName.
        openFolder(gallery, video.getParentFile().getName());
        cell(gallery.findViewById(R.id.gridview12), R.id.txtName, video.getName())
                .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
    }

    /** Main screen -> gallery -> video -> trimmer, prepared and its frame rate measured. */
    public static ActivityTrimmerNew openTrimmer(ActivityMainLauncher main, File video) throws Exception {
        ActivityVideoGallery gallery = openGallery(main);
        pick(gallery, video);
        // The gallery's result goes back to main; GalleryTest shows that main then queues the
        // trimmer with the video path.
        MediaHost.result(main, gallery);
        ActivityTrimmerNew trimmer = MediaHost.launch(main, ActivityTrimmerNew.class);
        // The trimmer's GetFrameTh field is polled by reflection until its thread exists, then
        // joined for up to 20 s so the frame-rate measurement finishes. A last idle delivers
        // anything the thread posted.
        idleUntil(() -> ReflectionHelpers.getField(trimmer, "GetFrameTh") != null, 10000);
        ((Thread) ReflectionHelpers.getField(trimmer, "GetFrameTh")).join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        return trimmer;
    }
}
