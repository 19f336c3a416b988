package com.eltavik.dailyscreen;

import android.os.Environment;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Probe;

/**
 * Music made with /usr/bin/ffmpeg in external storage, the device's media player and microphone
 * as the host would give them, and where a tone stops in a made file.
 */
public final class DubMedia {

    private DubMedia() {
    }

    /**
     * A 440 Hz tone of the given seconds in external Music/.
     */
    static String tone(String name, double seconds) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File out = new File(dir, name);
        run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getPath());
        return out.getPath();
    }

    /**
     * A video of the given seconds with a silent sound track, as recordings have.
     */
    static String video(String name, int seconds) throws Exception {
        return ClipMedia.make(name, seconds, "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-shortest", "-c:a", "aac");
    }

    /**
     * The media player knows each file's length as the device's would (ffprobe).
     */
    static void playerReadsFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field field = DataSource.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                long ms = Probe.durationMs((String) field.get(source));
                return ms > 0 ? new ShadowMediaPlayer.MediaInfo((int) ms, 0) : null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The microphone hears a tone, 16-bit at 44100 Hz mono, as fast as the clock runs from its first
     * read.
     */
    static void microphoneHearsATone() {
        long[] start = {-1};
        long[] given = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                if (start[0] < 0) {
                    start[0] = SystemClock.uptimeMillis();
                }
                long due = (SystemClock.uptimeMillis() - start[0]) * 44100 * 2 / 1000 - given[0];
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
                    long sample = (given[0] + i) / 2;
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                given[0] += n;
                return n;
            }
        });
    }

    /**
     * Seconds from the start until the sound first falls silent; the whole length when it never does.
     */
    static double toneEnd(String path) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-hide_banner", "-i", path, "-af",
                "silencedetect=noise=-50dB:d=0.3", "-f", "null", "-").redirectErrorStream(true).start();
        Pattern start = Pattern.compile("silence_start: ([0-9.]+)");
        double end = -1;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = start.matcher(line);
                if (end < 0 && m.find()) {
                    end = Double.parseDouble(m.group(1));
                }
            }
        }
        p.waitFor();
        return end >= 0 ? end : Probe.durationMs(path) / 1000.0;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }
}
