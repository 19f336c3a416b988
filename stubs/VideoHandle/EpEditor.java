// Stand-in for EpMedia (not served here): mixes music into a video with Debian's /usr/bin/ffmpeg,
// on a worker thread, reporting progress (0 to 1) and the end to the listener.
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Probe;

public class EpEditor {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    /**
     * Writes outPath: the video's picture with its own sound at videoVolume mixed with the music at
     * musicVolume, as long as the video.
     */
    public static void music(String videoPath, String musicPath, String outPath, float videoVolume, float musicVolume, OnEditorListener listener) {
        new Thread(() -> {
            List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-i", videoPath, "-i", musicPath));
            String music = String.format(Locale.US, "[1:a]volume=%.2f[m]", musicVolume);
            if (Probe.hasAudio(videoPath)) {
                cmd.addAll(Arrays.asList("-filter_complex", String.format(Locale.US, "[0:a]volume=%.2f[v];", videoVolume) + music
                        + ";[v][m]amix=inputs=2:duration=first[a]"));
            } else {
                cmd.addAll(Arrays.asList("-filter_complex", music.replace("[m]", "[a]")));
            }
            cmd.addAll(Arrays.asList("-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", "-shortest", outPath));
            long duration = Probe.durationMs(videoPath);
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher t = TIME.matcher(line);
                        if (t.find() && duration > 0) {
                            long ms = (long) ((Long.parseLong(t.group(1)) * 3600 + Long.parseLong(t.group(2)) * 60 + Double.parseDouble(t.group(3))) * 1000);
                            listener.onProgress(Math.min(1f, ms / (float) duration));
                        }
                    }
                }
                if (process.waitFor() == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            } catch (Exception e) {
                listener.onFailure();
            }
        }).start();
    }
}
