// Part of the host stand-ins: reads a media file's length and bit rate with Debian's ffprobe, as
// the device's media framework would.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
     * The bit rate of the whole file in bits per second; 0 when unknown.
     */
    public static long bitRate(String path) {
        String value = entry(path, "format=bit_rate");
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String entry(String path, String entry) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry,
                    "-of", "default=noprint_wrappers=1:nokey=1", path).redirectErrorStream(true).start();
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
