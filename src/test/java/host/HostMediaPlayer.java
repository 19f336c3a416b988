// Stand-in for the device's media player behind MediaPlayer (the host's part, which Robolectric
// plays only for files it is told of): it knows each file's length as the device's would, read by
// Debian's ffprobe (host.Probe), and plays it through Robolectric's player.
package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        long ms = Probe.durationMs(ReflectionHelpers.getField(dataSource, "dataSource"));
        if (ms > 0) {
            addMediaInfo(dataSource, new MediaInfo((int) ms, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
