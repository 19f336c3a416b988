package com.eltavik.dailyscreen;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Probe;

/**
 * Music made with /usr/bin/ffmpeg in external storage, and where a tone stops in a made file.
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
