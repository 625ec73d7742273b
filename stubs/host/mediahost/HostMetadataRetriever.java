// Host stand-in, compiled for the tests and the start only: Robolectric's MediaMetadataRetriever
// knows nothing of a file. This one reads the duration and rotation of the file it is given.
package mediahost;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class HostMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        long[] facts = MediaHost.probe(path);
        if (facts != null) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(facts[0]));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(facts[1]));
        }
        super.setDataSource(path);
    }
}
