// Stand-in for FFmpegAndroid's FFmpeg (its served build runs an Android binary): hands the same command line on to Debian's /usr/bin/ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One command at a time, run in a worker thread. The handler hears onStart, each output line as
 * onProgress, onSuccess or onFailure with the whole output, then onFinish, all on the main thread.
 */
public class FFmpeg {

    static final String BINARY = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, unlike the library, which uses it to find the binary it
     * installed for the app.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!new File(BINARY).canExecute()) {
            throw new FFmpegNotSupportedException("no " + BINARY);
        }
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));
        // The command runs as a separate process with its error output merged into the lines
        // passed to onProgress, unlike the library, which runs its own bundled binary.
        mainHandler.post(handler::onStart);
        Thread worker = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok = false;
            try {
                ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                process = builder.start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(() -> handler.onProgress(progress));
                    }
                }
                ok = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e).append('\n');
            }
            process = null;
            final String result = output.toString();
            final boolean success = ok;
            mainHandler.post(() -> {
                running = false;
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg");
        worker.start();
    }

    public boolean isFFmpegCommandRunning() {
        return running;
    }

    public boolean killRunningProcesses() {
        Process p = process;
        if (p != null) {
            p.destroy();
            return true;
        }
        return false;
    }
}
