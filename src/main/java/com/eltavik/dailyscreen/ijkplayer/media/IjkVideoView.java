/*
 * Wraps one IjkMediaPlayer inside a FrameLayout. setVideoPath releases any earlier player, builds
 * a new one, wires its events to the listeners set on this view and starts an asynchronous
 * prepare. The playback calls forward to the current player and do nothing while none exists, and
 * release frees it. The background play methods are fixed to off.
 */
package com.eltavik.dailyscreen.ijkplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;

/**
 * The video view over an ijkplayer: opens a file, plays, pauses, seeks and reports the player's
 * events to the screen.
 */
public class IjkVideoView extends FrameLayout {

    private IjkMediaPlayer mediaPlayer;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // The old player is released first, so each view holds at most one player.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        // The wrappers read the listener fields when an event fires, so a listener set after
        // setVideoPath still receives it.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        // With no error listener, the error counts as not handled (false).
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(mp, what, extra));
        mediaPlayer.setDataSource(path);
        // Returns at once; the prepared listener fires when the file is ready.
        mediaPlayer.prepareAsync();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // The player's long position is cast to int, matching the int that seekTo takes.
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    /**
     * The bit rates of the open file's video and audio streams as the player shows them ("N kb/s",
     * or "N/A" when unknown or absent); null when the file could not be read.
     */
    public String[] getVideoBitRate() {
        MediaInfo info = mediaPlayer == null ? null : mediaPlayer.getMediaInfo();
        if (info == null || info.mMeta == null) {
            return null;
        }
        // Index 0 is the video stream and index 1 the audio stream.
        return new String[]{inline(info.mMeta.mVideoStream), inline(info.mMeta.mAudioStream)};
    }

    private static String inline(IjkMediaMeta.IjkStreamMeta stream) {
        return stream == null ? "N/A" : stream.getBitrateInline();
    }

    /**
     * Stops the player but keeps it; only release frees it and sets it to null.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so the other methods see no player and do nothing.
            mediaPlayer = null;
        }
    }

    /**
     * Playing on in the background is not offered.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void stopBackgroundPlay() {
    }

    public void enterBackground() {
    }
}
