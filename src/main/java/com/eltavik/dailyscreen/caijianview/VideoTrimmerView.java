/*
 * Lets the user choose a time range of one video and cut it out. setVideoURI loads the player and
 * a thumbnail strip built on a background thread. When the player is prepared, the range is set to
 * the whole video up to maxDuration, unless a restore keeps the earlier range. Moving a thumb
 * converts its pixel position to milliseconds and refreshes the length label, and stopping a drag
 * seeks the video to the start. Finish hands the range, rotation and delete flag to TrimVideoUtil
 * with the listener, and destroy stops playback and cancels the pending tasks.
 */
package com.eltavik.dailyscreen.caijianview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.views.caijianview.RangeSeekBarView;
import com.eltavik.dailyscreen.views.caijianview.TrimVideoUtil;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

/**
 * The trimmer: the video, its thumbnail strip with the start and end thumbs, a left or right
 * rotation, whether the original is kept, and cancel/finish. Finish cuts the range into the
 * DailyScreen folder and tells the listener the rotation (0 none, 1 left, 2 right), the save
 * state (1 when the original is to be deleted), the original and the cut file.
 */
public class VideoTrimmerView extends FrameLayout {

    private final PLVideoTextureView videoView;
    private final LinearLayout thumbsLayout;
    private final RangeSeekBarView rangeSeekBarView;
    private final TextView timeText;
    private final TextView rotateText;
    private final CheckBox deleteOriginal;
    private OnTrimVideoListener onTrimVideoListener;
    private String src;
    private int videoid;
    /**
     * Milliseconds; 0 means no limit when the range is first set.
     */
    private long maxDuration;
    private long duration;
    /**
     * Range bounds in milliseconds, set by onSeek or onVideoPrepared.
     */
    private long startPosition, endPosition;
    /**
     * Shown in rotateText and passed to trimVideo unchanged.
     */
    private int rotateState;
    /**
     * True makes the next prepare keep startPosition and endPosition instead of resetting them;
     * that prepare then clears it.
     */
    private boolean restoreState;

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_trimmer_view, this, true);
        videoView = findViewById(R.id.trimmer_video);
        thumbsLayout = findViewById(R.id.trimmer_thumbs);
        rangeSeekBarView = findViewById(R.id.trimmer_range);
        timeText = findViewById(R.id.trimmer_time);
        rotateText = findViewById(R.id.trimmer_rotate_state);
        deleteOriginal = findViewById(R.id.trimmer_delete_original);

        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                onVideoPrepared();
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        rangeSeekBarView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView view, int index, float value) {
            }

            @Override
            public void onSeek(RangeSeekBarView view, int index, float value) {
                // value is a thumb position in pixels along the bar: with a 60000 ms video and a
                // 600 px bar, 150 px gives 15000 ms. A bar with no width yet gives 0 instead of
                // dividing by zero.
                long time = rangeSeekBarView.getWidth() == 0 ? 0 : (long) (duration * value / rangeSeekBarView.getWidth());
                // Index 0 is the start thumb, and any other index is the end thumb.
                if (index == 0) {
                    startPosition = time;
                } else {
                    endPosition = time;
                }
                showRange();
            }

            @Override
            public void onSeekStart(RangeSeekBarView view, int index, float value) {
                // Playback stays paused after the drag; onSeekStop only seeks to the new start.
                videoView.pause();
            }

            @Override
            public void onSeekStop(RangeSeekBarView view, int index, float value) {
                videoView.seekTo(startPosition);
            }
        });
        findViewById(R.id.trimmer_rotate_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the active side again clears the rotation; pressing the other side
                // switches to it.
                setRotateState(rotateState == 1 ? 0 : 1);
            }
        });
        findViewById(R.id.trimmer_rotate_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotateState(rotateState == 2 ? 0 : 2);
            }
        });
        findViewById(R.id.trimmer_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrimVideoListener != null) {
                    onTrimVideoListener.onCancel();
                }
            }
        });
        findViewById(R.id.trimmer_finish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClicked();
            }
        });
    }

    /**
     * The longest range the thumbs may span, in seconds.
     */
    public void setMaxDuration(int maxDurationSec) {
        // For example, 15 becomes 15000 ms; the long literal keeps large values from overflowing
        // int.
        maxDuration = maxDurationSec * 1000L;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void setVideoURI(final Uri uri) {
        // The URI's path is kept as the source file for the cut.
        src = uri.getPath();
        videoView.setVideoURI(uri);
        TrimVideoUtil.backgroundShootVideoThumb(getContext(), uri, new SingleCallback<ArrayList<Bitmap>, Integer>() {
            @Override
            public void onSingleCallback(final ArrayList<Bitmap> bitmaps, Integer interval) {
                // Views may only change on the UI thread; the empty id ties the task to the
                // cancelAll in destroy.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        thumbsLayout.removeAllViews();
                        for (Bitmap bitmap : bitmaps) {
                            ImageView image = new ImageView(getContext());
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            image.setBackgroundColor(0xFF666666);
                            image.setImageBitmap(bitmap);
                            // Width 0 with weight 1 gives each thumbnail an equal share of the
                            // strip.
                            thumbsLayout.addView(image, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                        }
                    }
                }, 0L);
            }
        });
    }

    /**
     * A prepare after a restore keeps the chosen range; otherwise the range is the whole video,
     * up to the maximum.
     */
    private void onVideoPrepared() {
        duration = videoView.getDuration();
        if (restoreState) {
            restoreState = false;
        } else {
            startPosition = 0;
            // With a 90000 ms video and a 60000 ms maximum, the range starts as 0 to 60000; with
            // no maximum it spans the whole video.
            endPosition = maxDuration > 0 ? Math.min(duration, maxDuration) : duration;
            int width = rangeSeekBarView.getWidth();
            rangeSeekBarView.initThumbForRangeSeekBar(duration, width);
            rangeSeekBarView.setThumbValue(0, 0);
            // The end thumb in pixels: width 600, end 60000 and duration 90000 give 400; a zero
            // duration gives 0.
            rangeSeekBarView.setThumbValue(1, duration == 0 ? 0 : width * endPosition / duration);
            rangeSeekBarView.initMaxWidth();
        }
        // Seeks for both the reset range and the restored one, so the first frame shown is the
        // range start.
        videoView.seekTo(startPosition);
        showRange();
    }

    private void showRange() {
        rangeSeekBarView.setStartEndTime(startPosition, endPosition);
        // For example, 0 to 15000 ms shows 15.0s; Locale.US keeps a dot as the decimal sign.
        timeText.setText(String.format(Locale.US, "%.1fs", (endPosition - startPosition) / 1000f));
    }

    private void setRotateState(int state) {
        rotateState = state;
        rotateText.setText(state == 0 ? "" : getResources().getString(state == 1 ? R.string.trimmer_rotate_left : R.string.trimmer_rotate_right));
    }

    private void onFinishClicked() {
        // Nothing happens without a source, without a listener, or without a range of positive
        // length.
        if (src == null || onTrimVideoListener == null || endPosition <= startPosition) {
            return;
        }
        videoView.pause();
        String outDir = Environment.getExternalStorageDirectory() + File.separator + "DailyScreen";
        // The view only pauses; the cutting and the listener calls happen in TrimVideoUtil.
        TrimVideoUtil.trimVideo(getContext(), src, outDir, startPosition, endPosition, onTrimVideoListener,
                rotateState, deleteOriginal.isChecked() ? 1 : 0);
    }

    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void destroy() {
        videoView.stopPlayback();
        // Cancels the tasks queued under the empty id, interrupting running ones, then the pending
        // UI tasks.
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }
}
