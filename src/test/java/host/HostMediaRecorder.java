// Stand-in for the device's screen encoder behind MediaRecorder (the host's part, which Robolectric
// only records the settings of): on stop it writes the recording as the device's encoder would, a
// video of the recorded time (pauses left out) at the set size, frame rate and bit rate, a key
// frame every second and no B-frames, with sound when a source was set, made by Debian's ffmpeg.
// The host has no screen, so the picture is a test pattern.
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

    private boolean audio;
    private long startedAt;
    private long pausedAt;
    private long pausedFor;

    @Implementation
    @Override
    protected void setAudioSource(int audioSource) {
        super.setAudioSource(audioSource);
        audio = true;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        pausedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void resume() {
        pausedFor += SystemClock.uptimeMillis() - pausedAt;
        pausedAt = 0;
    }

    @Implementation
    @Override
    protected void stop() {
        long end = pausedAt > 0 ? pausedAt : SystemClock.uptimeMillis();
        double seconds = Math.max(100, end - startedAt - pausedFor) / 1000.0;
        super.stop();
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                String.format(Locale.US, "testsrc=size=%dx%d:rate=%d:duration=%.3f", getVideoWidth(), getVideoHeight(),
                        Math.max(1, getVideoFrameRate()), seconds)));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", String.format(Locale.US, "sine=duration=%.3f", seconds), "-c:a", "aac"));
        }
        // A key frame every second and no B-frames, as the device's encoder writes.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", String.valueOf(Math.max(1, getVideoFrameRate())),
                "-bf", "0", "-b:v", String.valueOf(getVideoEncodingBitRate()), getOutputPath()));
        try {
            new ProcessBuilder(cmd).inheritIO().start().waitFor();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
