// Stand-in for RxFFmpeg (not served here): hands the ffmpeg command line on to Debian's
// /usr/bin/ffmpeg and reports its progress, read from ffmpeg's output, on the main thread.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Starts the process, takes the first Duration line as the total and turns each time= line into a
 * percent capped at 100, e.g. 30 s of 60 s gives 50; a failing exit reports the last output line,
 * and exit() turns the end into a CancellationException.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private volatile Process process;
    private volatile boolean exited;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the command; its first word, "ffmpeg", names Debian's ffmpeg.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        exited = false;
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            List<String> line = new java.util.ArrayList<>(Arrays.asList(command));
            line.set(0, "/usr/bin/ffmpeg");
            synchronized (this) {
                if (exited) {
                    emitter.onError(new CancellationException("exit"));
                    return;
                }
                process = new ProcessBuilder(line).redirectErrorStream(true).start();
            }
            long duration = 0;
            StringBuilder tail = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String text;
                while ((text = reader.readLine()) != null) {
                    Matcher d = DURATION.matcher(text);
                    if (duration == 0 && d.find()) {
                        duration = millis(d);
                    }
                    Matcher t = TIME.matcher(text);
                    if (t.find() && duration > 0) {
                        long time = millis(t);
                        emitter.onNext(new RxFFmpegProgress((int) Math.min(100, time * 100 / duration), time));
                    }
                    tail.setLength(0);
                    tail.append(text);
                }
            }
            int code = process.waitFor();
            if (exited) {
                emitter.onError(new CancellationException("exit"));
            } else if (code == 0) {
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException(tail.toString().trim()));
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stops the running command, or the one about to start.
     */
    public synchronized void exit() {
        exited = true;
        if (process != null) {
            process.destroy();
        }
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1000);
    }
}
