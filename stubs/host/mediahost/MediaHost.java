// Host stand-in, compiled for the tests and the start only: what Android's media services and
// activity manager do for the app, which Robolectric leaves out. install() registers the media
// provider and tells Robolectric's MediaPlayer the real duration of each file (read with JavaCV);
// launch, result and runService start what the app asked Android to start and hand results back.
package mediahost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public final class MediaHost {
    private MediaHost() {
    }

    public static void install() {
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                long[] facts = probe(ReflectionHelpers.getField(dataSource, "dataSource"));
                return facts == null ? null : new ShadowMediaPlayer.MediaInfo((int) facts[0], 0);
            }
        });
    }

    /**
     * Duration in ms and rotation in degrees clockwise, as Android reports them; null when the
     * file can't be read.
     */
    static long[] probe(String source) {
        String path = source.startsWith("file:") ? Uri.parse(source).getPath() : source;
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.start();
            // FFmpeg's display rotation turns counterclockwise.
            long rotation = Math.round(-grabber.getDisplayRotation());
            return new long[]{grabber.getLengthInTime() / 1000, (rotation % 360 + 360) % 360};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts the Activity that from asked for last, as Android's activity manager does: created,
     * started, resumed and laid out.
     */
    public static <T extends Activity> T launch(Activity from, Class<T> type) {
        Intent intent = started(shadowOf(from).getNextStartedActivity(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands a finished Activity's result to the one that started it for a result.
     */
    public static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Runs the Service that the app started last, as Android would, and returns it; an
     * IntentService then works on its own thread.
     */
    public static <T extends Service> T runService(Class<T> type) {
        Intent intent = started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), type);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    private static Intent started(Intent intent, Class<?> type) {
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }
}
