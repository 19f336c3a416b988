// Part of the host stand-ins: reads a media file's length, streams and bit rates with Debian's
// ffprobe, as the device's media framework would.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Probe {

    private Probe() {
    }

    /**
     * The length in milliseconds; 0 when the file can't be read.
     */
    public static long durationMs(String path) {
        String value = entry(path, "format=duration");
        try {
            return value == null ? 0 : Math.round(Double.parseDouble(value) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The bit rate in bits per second of the stream the selector names (e.g. "a:0"); 0 when
     * unknown, -1 when the file has no such stream.
     */
    public static long streamBitRate(String path, String stream) {
        String value = entry(path, "stream=bit_rate", "-select_streams", stream);
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the file has a sound track.
     */
    public static boolean hasAudio(String path) {
        return entry(path, "stream=codec_type", "-select_streams", "a") != null;
    }

    private static String entry(String path, String entry, String... options) {
        try {
            List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
            command.addAll(Arrays.asList(options));
            command.addAll(Arrays.asList("-show_entries", entry, "-of", "default=noprint_wrappers=1:nokey=1", path));
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                process.waitFor();
                return line == null ? null : line.trim();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
