// Stand-in for ijkplayer (not served here): a renderer stand-in that draws nothing. It keeps the
// play state, the position by the clock and the listeners; the length and the streams' bit rates
// come from ffprobe.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

import host.Probe;

/**
 * Keeps the position as a stored offset plus the uptime elapsed since start, which schedules onEnd
 * after the remaining length; pause folds the elapsed time back in, seekTo clamps to 0..length,
 * and a file with no positive length is reported through onError(1, -1004) on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = this::onEnd;
    private String path;
    private long duration;
    private MediaInfo mediaInfo;
    private long position;
    private long startedAt = -1;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    /**
     * Reads the file's length and streams and reports prepared, or an error when it is not a
     * playable file.
     */
    @Override
    public void prepareAsync() {
        // Probing runs on the calling thread, unlike ijkplayer, which prepares in the background.
        duration = path != null && new File(path).isFile() ? Probe.durationMs(path) : 0;
        mediaInfo = null;
        if (duration > 0) {
            mediaInfo = new MediaInfo();
            mediaInfo.mMeta = new IjkMediaMeta();
            mediaInfo.mMeta.mVideoStream = stream(Probe.streamBitRate(path, "v:0"));
            mediaInfo.mMeta.mAudioStream = stream(Probe.streamBitRate(path, "a:0"));
        }
        handler.post(() -> {
            if (duration > 0) {
                if (onPrepared != null) {
                    onPrepared.onPrepared(this);
                }
            } else if (onError != null) {
                onError.onError(this, 1, -1004);
            }
        });
    }

    @Override
    public void start() {
        if (duration <= 0 || isPlaying()) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, duration - position);
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(complete);
    }

    @Override
    public void seekTo(long msec) {
        boolean playing = isPlaying();
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (playing) {
            start();
        }
    }

    @Override
    public void stop() {
        pause();
        position = 0;
    }

    @Override
    public void release() {
        stop();
        onPrepared = null;
        onCompletion = null;
        onError = null;
    }

    private void onEnd() {
        position = duration;
        startedAt = -1;
        if (onCompletion != null) {
            onCompletion.onCompletion(this);
        }
    }

    /**
     * What was read from the open file; null before it was opened or when it can't be read.
     */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    private static IjkMediaMeta.IjkStreamMeta stream(long bitRate) {
        return bitRate < 0 ? null : new IjkMediaMeta.IjkStreamMeta(bitRate);
    }

    @Override
    public boolean isPlaying() {
        return startedAt >= 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        return isPlaying() ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }
}
