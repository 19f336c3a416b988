// Stand-in for the device's microphone behind AudioRecord (the host's part, which Robolectric
// hears only silence from): it hears a plain 440 Hz tone, 16-bit at 44100 Hz mono, as fast as the
// clock runs from the first read.
package host;

import android.media.AudioRecord;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRecord.class)
public class HostAudioRecord {

    private long start = -1;
    private long given;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        // A tenth of a second of 16-bit samples.
        return sampleRate / 10 * channelCount * 2;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] buffer, int offset, int size, boolean blocking) {
        if (start < 0) {
            start = SystemClock.uptimeMillis();
        }
        long due = (SystemClock.uptimeMillis() - start) * 44100 * 2 / 1000 - given;
        int n = (int) Math.min(size, due) & ~1;
        if (n <= 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }
        for (int i = 0; i < n; i += 2) {
            long sample = (given + i) / 2;
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
            buffer[offset + i] = (byte) v;
            buffer[offset + i + 1] = (byte) (v >> 8);
        }
        given += n;
        return n;
    }
}
