// Stand-in for PLDroidPlayer's PLVideoTextureView (not served here): a renderer that keeps play state, position and listeners; ffprobe gives the duration and size.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Draws no frames. The position runs with the clock while playing and ends in onCompletion at the
 * probed duration; "start-position" in the options sets where a prepared video starts.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {

    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::onReachedEnd;

    private AVOptions avOptions = new AVOptions();
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnVideoSizeChangedListener sizeChangedListener;
    private IMediaController mediaController;
    private View coverView;

    private int aspectRatio;
    private float leftVolume = 1f, rightVolume = 1f;
    private int generation;
    private boolean prepared;
    private boolean wantPlaying;
    private boolean playing;
    private long duration = -1;
    private long position;
    private long playStartedAt;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    /**
     * The ratio is stored and never read, as nothing is drawn, unlike the library, which scales
     * the video to fit it.
     */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    public void setVideoURI(Uri uri) {
        setVideoPath(uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    /**
     * Probes the file in a worker thread; prepare (or the error) is reported on the main thread.
     */
    public synchronized void setVideoPath(final String path) {
        final int probe = ++generation;
        prepared = false;
        playing = false;
        position = 0;
        duration = -1;
        mainHandler.removeCallbacks(completion);
        new Thread(() -> {
            final long[] info = probe(path);
            mainHandler.post(() -> onProbed(probe, info));
        }, "ffprobe").start();
    }

    private void onProbed(int probe, long[] info) {
        synchronized (this) {
            if (probe != generation) {
                return;
            }
            if (info == null) {
                if (errorListener != null) {
                    errorListener.onError(-1);
                }
                return;
            }
            duration = info[0];
            position = Math.max(0, Math.min(duration, avOptions.getInteger("start-position", 0)));
            prepared = true;
        }
        if (sizeChangedListener != null && info[1] > 0) {
            sizeChangedListener.onVideoSizeChanged((int) info[1], (int) info[2]);
        }
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
        if (preparedListener != null) {
            // The prepared time is always 0 here, unlike the library, which reports how long
            // preparing took.
            preparedListener.onPrepared(0);
        }
        if (wantPlaying) {
            start();
        }
    }

    /**
     * Duration in ms, width and height; null when ffprobe cannot read the file.
     */
    private static long[] probe(String path) {
        if (path == null) {
            return null;
        }
        try {
            Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "format=duration:stream=width,height", "-of", "default=nw=1", path)
                    .redirectErrorStream(true).start();
            long[] info = {-1, 0, 0};
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("duration=") && !line.endsWith("N/A")) {
                        info[0] = Math.round(Double.parseDouble(line.substring(9)) * 1000);
                    } else if (line.startsWith("width=")) {
                        info[1] = Long.parseLong(line.substring(6));
                    } else if (line.startsWith("height=")) {
                        info[2] = Long.parseLong(line.substring(7));
                    }
                }
            }
            return p.waitFor() == 0 && info[0] >= 0 ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized void start() {
        wantPlaying = true;
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void pause() {
        wantPlaying = false;
        position = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completion);
    }

    public synchronized void stopPlayback() {
        generation++;
        wantPlaying = false;
        playing = false;
        prepared = false;
        mainHandler.removeCallbacks(completion);
    }

    @Override
    public synchronized void seekTo(long pos) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(duration, pos));
        if (playing) {
            playStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - playStartedAt);
    }

    @Override
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        mainHandler.postDelayed(completion, Math.max(0, duration - position));
    }

    private void onReachedEnd() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            position = duration;
            playing = false;
            wantPlaying = false;
        }
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
