/*
 * Full-screen player for one clip of a video, bounded by start and end times in milliseconds from
 * the intent. A 100 ms Timer polls the player position, moves a seek bar that counts from the clip
 * start, and pauses and rewinds once the clip end is reached. A five-second CountDownTimer hides
 * the bottom controls after inactivity, and tapping the play area toggles them. The flags playing,
 * completed, isSeek and displayTimerIsWorking are shared by the listeners, the timer thread and
 * the lifecycle methods to keep icons and controls consistent.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysano.common.BaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 裁剪预览页面
 */
public class ClipPreViewActivity extends BaseActivity {

    private TextView startTimeText, endTimeText;

    private ImageView playImage;

    private SeekBar playSeekBar;

    private String videoPath;

    /**
     * Clip bounds in milliseconds. An end of 0 means the end is unknown until the video is
     * prepared.
     */
    private int videoStartTime, videoEndTime;

    /**
     * True while the user drags the seek bar. Polling then leaves the bar and the label alone.
     */
    private boolean isSeek = false;

    /**
     * Set when the player reaches the natural end, so the next play starts again from the clip
     * start.
     */
    private boolean completed = false;

    private boolean playing = true;

    private PLVideoTextureView videoPlayView;

    private RelativeLayout playLayout;

    private CountDownTimer displayTimer; //五秒内没有操作则自动隐藏底部控件

    private RelativeLayout playButtomLayout;

    /**
     * Set on each tick and cleared on finish or cancel. It keeps the countdown from being
     * restarted while it is already running.
     */
    private boolean displayTimerIsWorking = false;

    private Timer mTimer;


    /**
     * The ad hooks below return an empty type list, null views and index 0.
     */
    @Override
    public String[] getAdType() {
        return new String[0];
    }

    @Override
    public RelativeLayout getBannerView() {
        return null;
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示
        setContentView(R.layout.activity_clip_preview);

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        // A missing start defaults to 0, and a missing end defaults to 0, which later becomes the
        // full duration.
        videoStartTime = intent.getIntExtra("videoStartTime", 0);
        videoEndTime = intent.getIntExtra("videoEndTime", 0);

        initView();

        AVOptions options = new AVOptions();
        options.setInteger("accurate-seek", 1);
        options.setInteger("prefer-format", 2);
        // Playback begins at the clip start rather than at 0.
        options.setInteger("start-position", videoStartTime);

        videoPlayView.setVideoPath(videoPath);
        videoPlayView.setAVOptions(options);
        videoPlayView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        videoPlayView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // On tablets the orientation follows the sensor. On phones it switches to
                // landscape only for wide videos and is otherwise left unchanged.
                if (isPad(ClipPreViewActivity.this))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                else if (width > height)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        videoPlayView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                if (videoEndTime == 0)
                    videoEndTime = (int) videoPlayView.getDuration();
                // The seek bar range is relative to the clip and set when it differs (a SeekBar
                // starts at max 100). Start 3000 and end 8000 give max 5000, and progress 2000
                // maps to 5000 in the video.
                if (playSeekBar.getMax() != videoEndTime - videoStartTime) {
                    playSeekBar.setMax(videoEndTime - videoStartTime);
                    endTimeText.setText(TimeUtil.timeString(videoEndTime - videoStartTime));
                }

                // Polling starts only once the player is prepared, so position reads begin with a
                // known duration.
                playImage.setImageResource(R.drawable.icon_stop_mask);
                startTimer();
            }
        });
        videoPlayView.start();
        playing = true;

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing also stops polling. Resuming restarts it and, after a completed run,
                // seeks back to the clip start.
                if (playing) {
                    playImage.setImageResource(R.drawable.icon_play_mask);
                    stopTimer();
                    playing = false;
                    videoPlayView.pause();
                } else {
                    playImage.setImageResource(R.drawable.icon_stop_mask);
                    startTimer();
                    videoPlayView.start();
                    playing = true;
                    if (completed) {
                        completed = false;
                        videoPlayView.seekTo(videoStartTime);
                    }
                    // When the controls are hidden, the icon hides again as soon as playback
                    // resumes.
                    if (playButtomLayout.getVisibility() == View.GONE) {
                        playImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        videoPlayView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // Pins the bar and the label at the clip length. With a max of 5000, both show
                // 5000 ms.
                stopTimer();
                playing = false;
                completed = true;
                playImage.setImageResource(R.drawable.icon_play_mask);
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));

                playImage.setVisibility(View.VISIBLE);
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here, because polling updates it during playback.
                if (fromUser) {
                    startTimeText.setText(TimeUtil.timeString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
                // Adds the clip start back to turn the relative progress into a video position.
                videoPlayView.seekTo(seekBar.getProgress() + videoStartTime);
                // Restarts the hide countdown after a drag, because tapping to show the controls
                // may have been the last countdown.
                if (!displayTimerIsWorking)
                    displayTimer.start();
            }
        });

        // Counts 5000 ms with 1000 ms ticks. On finish the bottom controls are hidden.
        displayTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                displayTimerIsWorking = true;
            }

            @Override
            public void onFinish() {
                displayTimerIsWorking = false;
                // Nothing is hidden mid-drag, and the play icon stays visible while paused so the
                // user can resume.
                if (playButtomLayout.getVisibility() == View.VISIBLE && !isSeek) {
                    playButtomLayout.setVisibility(View.GONE);
                    if (playing)
                        playImage.setVisibility(View.GONE);
                }
            }
        };
        displayTimer.start();

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding cancels the running countdown. Showing starts one if none is running.
                if (playButtomLayout.getVisibility() == View.VISIBLE) {
                    if (playing)
                        playImage.setVisibility(View.GONE);

                    playButtomLayout.setVisibility(View.GONE);
                    if (displayTimerIsWorking) {
                        displayTimerIsWorking = false;
                        displayTimer.cancel();
                    }
                } else {
                    playImage.setVisibility(View.VISIBLE);

                    playButtomLayout.setVisibility(View.VISIBLE);
                    if (!displayTimerIsWorking)
                        displayTimer.start();
                }
            }
        });
    }

    private void initView() {
        videoPlayView = (PLVideoTextureView) findViewById(R.id.videoPlayView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        playButtomLayout = (RelativeLayout) findViewById(R.id.playButtomLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling, cancels a running countdown, and releases playback.
        stopTimer();
        if (displayTimerIsWorking) {
            if (displayTimer != null)
                displayTimer.cancel();
        }
        playing = false;
        if (videoPlayView != null)
            videoPlayView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback and polling on every resume, whatever the paused state was before
        // leaving.
        if (videoPlayView != null) {
            videoPlayView.start();
            playing = true;

            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if (videoPlayView != null) {
            playing = false;
            videoPlayView.pause();
        }
    }

    /**
     * Stops any existing timer first, so only one polling task runs. The task fires at once and
     * then every 100 ms on a background thread.
     */
    private synchronized void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When the clip end is reached, playback pauses and rewinds to the clip start. The
                // rest of this run still executes after stopTimer. An end of 0 is not known until
                // the video is prepared.
                if (videoEndTime > 0 && videoPlayView.getCurrentPosition() >= videoEndTime) {
                    stopTimer();
                    playing = false;
                    videoPlayView.pause();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The seek and the icon change are posted to the UI thread.
                            videoPlayView.seekTo(videoStartTime);
                            playImage.setImageResource(R.drawable.icon_play_mask);

                            playImage.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Skipping while dragging keeps the thumb from jumping under the finger.
                if (isSeek)
                    return;

                // Progress is the position relative to the clip. A position of 7000 with a start
                // of 3000 gives 2000.
                playSeekBar.setProgress((int) (videoPlayView.getCurrentPosition() - videoStartTime));
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (startTimeText != null)
                            startTimeText.setText(TimeUtil.timeString(videoPlayView.getCurrentPosition() - videoStartTime));
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Can be called repeatedly. Cancel and purge drop the scheduled task, and nulling the field
     * lets the next startTimer create a fresh Timer.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
