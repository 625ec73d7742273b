// Host stand-in, compiled for the tests and the start only: Robolectric's MediaPlayer stops with
// an IllegalArgumentException on a file that it knows nothing of. Android's throws IOException
// for a file that it can't read, and so does this one; a readable file plays as before.
package mediahost;

import android.media.MediaPlayer;

import java.io.IOException;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        if (getMediaInfo(dataSource) == null) {
            throw new IOException("can't read " + dataSource);
        }
        super.setDataSource(dataSource);
    }
}
