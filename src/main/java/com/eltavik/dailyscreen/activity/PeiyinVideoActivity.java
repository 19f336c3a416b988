/*
 * Plays a video alongside a chosen music track, lets the user trim the track and set volumes, and
 * then writes a new MP4 that mixes the track into the video. onCreate starts the video, and its
 * first preparation sets the seek bar and the one-second timer. Adding music opens a picker whose
 * result prepares the MediaPlayer asynchronously; later taps open a clip dialog that changes the
 * clip bounds, looping and volumes. Saving runs a chain of EditVideo steps (clip, length change,
 * leading silence, final mix), where each step's success callback starts the next, with
 * intermediate files kept in cacheDirPath. The playing and pause flags, the timer and
 * musicRunnable on the static handler keep the preview music in step with the video position.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.common.BaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bulider.EditVideo;
import com.eltavik.dailyscreen.dialog.ClipMusicTimeDialog;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 配音
 */
public class PeiyinVideoActivity extends BaseActivity {

    /**
     * Plays videoPath for preview; its duration becomes the seek bar maximum and the length used
     * for placing music.
     */
    private PLVideoTextureView videoPlayView;
    private LinearLayout removeMusicLayout;
    private TextView removeMusicText;
    private ImageView removeMusicImage;
    private SeekBar playSeekBar;
    /**
     * startPlayTimeText shows the current position and endPlayTimeText shows the total length.
     */
    private TextView startPlayTimeText, endPlayTimeText;
    /**
     * Read from the launching intent; used for preview playback and as the video input of the
     * final mix.
     */
    private String videoPath;
    private ImageView coverView;
    private ImageView playImage;
    private ImageView saveImage;
    private ImageView addMusic;
    private View startView, endView;
    /**
     * Pushes the playback position to the seek bar once a second; startTimer replaces it and
     * stopTimer discards it.
     */
    private Timer mTimer;
    /**
     * Video length in ms; it stays 0 until the first onPrepared, and addMusic ignores taps while
     * it is 0.
     */
    private long durationTime = 0;
    /**
     * True while the user drags the seek bar, so the timer does not pull the thumb back to the
     * playback position.
     */
    private boolean isSeek = false;
    private boolean isRule = false;
    /**
     * Whether the video is meant to be playing; onPause leaves it unchanged so that onResume knows
     * whether to restart.
     */
    private boolean playing = true;
    /**
     * Set after a pause by the button, by completion or by saving, and cleared when the user
     * finishes a drag during playback; when it is false at the moment play is pressed, the video
     * is also moved to the seek bar position.
     */
    private boolean pause = false;
    /**
     * The EditVideo step that is running; each step replaces it, so the dialog's cancel button
     * kills only the current step.
     */
    private EditVideo editVideo;
    private MaterialDialog mixDialog;
    /**
     * totalIndex and currentIndex form the "N/total" shown in the dialog; only the clip and
     * length-change steps advance currentIndex.
     */
    private int totalIndex = 1;
    private int currentIndex = 1;
    /**
     * Scratch folder for the intermediate audio files; onCreate empties it, so files from an
     * earlier run do not remain.
     */
    private String cacheDirPath;
    private String videoId;
    private TextView timeText;
    private RelativeLayout musiclayout;
    private TextView startTimeText, endTimeText;
    /**
     * Span of the video, in ms, that the music covers. startAddMusicTime starts at 0, and
     * endAddMusicTime is set to the video length when looping, otherwise to the clip length plus
     * the start.
     */
    private float startAddMusicTime = 0;
    private float endAddMusicTime = 0;
    private String musicPath;
    /**
     * Full length of the chosen track in ms, taken from the MediaPlayer when it is prepared.
     */
    private long musicDuration;
    private String outputVideoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();

        setContentView(R.layout.activity_peiyin);
        videoPath = getIntent().getStringExtra("videoPath");
        videoId = getIntent().getExtras().getString("videoId");

        initView();

        // If the folder is missing it is created; otherwise its old contents are deleted.
        cacheDirPath = FileUtils.getDiskCacheDir(this) + "/VideoMixAudio";
        if (!FileUtils.fileIsExists(cacheDirPath)) {
            FileUtils.createFileCatalogue(cacheDirPath);
        } else {
            File file = new File(cacheDirPath);
            FileUtils.deleteAllFiles(file);
        }


        AVOptions options = new AVOptions();
        // Accurate seeking lets seeks from the seek bar land at the chosen time.
        options.setInteger("accurate-seek", 1);
        options.setInteger("prefer-format", 2);
        videoPlayView.setVideoPath(videoPath);
        videoPlayView.setAVOptions(options);
        videoPlayView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        videoPlayView.start();
        playing = true;
        videoPlayView.setOnPreparedListener(new PLOnPreparedListener() {

            @Override
            public void onPrepared(int i) {
                // Only the first preparation, while durationTime is still 0, sets the seek bar
                // maximum, the end time text and the timer.
                if (durationTime == 0) {
                    durationTime = videoPlayView.getDuration();

                    playSeekBar.setMax((int) durationTime);
                    endPlayTimeText.setText(TimeUtil.timeString(durationTime));
                    startTimer();
                }
            }
        });

        initOnClick();

        // Fires after prepareAsync in onActivityResult. The musicPrepared guard keeps a later
        // preparation from resetting clip bounds the user has already edited.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (!musicPrepared) {
                    musicDuration = mediaPlayer.getDuration();

                    // A new track starts with the whole track as the clip. Example: with a 30000
                    // ms video and a 12000 ms track, endAddMusicTime becomes 30000 when looping
                    // and 12000 when not.
                    musicStartTime = 0;
                    musicEndTime = mediaPlayer.getDuration();
                    musicPrepared = true;
                    if (looping) {
                        endAddMusicTime = durationTime;
                    } else {
                        endAddMusicTime = musicDuration;
                    }
                    // The track name, the remove button and the save button become visible only
                    // once a track is ready to play.
                    removeMusicText.setText(FileUtils.getFileName(musicPath));

                    removeMusicText.setVisibility(View.VISIBLE);
                    removeMusicImage.setVisibility(View.VISIBLE);
                    saveImage.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // The handler is static, so the pending musicRunnable is removed before the player is
        // released; a runnable left queued would otherwise touch that player after release.
        stopTimer();
        playing = false;
        if (videoPlayView != null) {
            videoPlayView.stopPlayback();
        }
        musicHandler.removeCallbacks(musicRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
    }


    @Override
    public String[] getAdType() {
        // The ad hooks required by BaseActivity return empty values: no ad types here and, further
        // down, index 0 or null views.
        return new String[0];
    }

    @Override
    protected void onResume() {
        super.onResume();



        // onPause stopped the timer and the music; both start again with the video.
        if (videoPlayView != null && playing) {
            startTimer();
            startMusic();
            videoPlayView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


        // playing is left as it is, so that onResume can restart the timer, the music and the
        // video together.
        stopTimer();
        if (videoPlayView != null) {
            // The music player is touched only when musicPrepared is set, because until then it
            // has no prepared source.
            if (musicPrepared) {
                mediaPlayer.pause();
                musicHandler.removeCallbacks(musicRunnable);
            }
            videoPlayView.pause();
        }
    }


    private void initView() {
        removeMusicLayout = (LinearLayout) findViewById(R.id.removeMusicLayout);
        removeMusicText = (TextView) findViewById(R.id.removeMusicText);
        removeMusicImage = (ImageView) findViewById(R.id.removeMusicImage);
        videoPlayView = (PLVideoTextureView) findViewById(R.id.videoPlayView);
        coverView = (ImageView) findViewById(R.id.playImageView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startPlayTimeText = (TextView) findViewById(R.id.startPlayTimeText);
        endPlayTimeText = (TextView) findViewById(R.id.endPlayTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        timeText = (TextView) findViewById(R.id.timeText);
        startView = findViewById(R.id.startView);
        endView = findViewById(R.id.endView);
        LinearLayout.LayoutParams stParams = (LinearLayout.LayoutParams) startView.getLayoutParams();
        // Each spacer is half the screen width minus 10dp, so together the two span the screen
        // width less 20dp.
        stParams.width = ScreenSizeUtils.screenWidth / 2 - (int) getResources().getDimension(R.dimen.dp10);
        startView.setLayoutParams(stParams);
        LinearLayout.LayoutParams etParams = (LinearLayout.LayoutParams) endView.getLayoutParams();
        etParams.width = ScreenSizeUtils.screenWidth / 2 - (int) getResources().getDimension(R.dimen.dp10);
        endView.setLayoutParams(etParams);


        musiclayout = (RelativeLayout) findViewById(R.id.musiclayout);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        addMusic = (ImageView) findViewById(R.id.addMusic);

    }

    private void initOnClick() {

        videoPlayView.setCoverView(coverView);
        // Toggles playback. Pausing stops the timer, the video, the music and the pending clip-end
        // runnable; resuming restarts the timer, then the music at the seek bar offset, then the
        // video.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    playImage.setImageResource(R.drawable.icon_play);
                    stopTimer();
                    videoPlayView.pause();
                    playing = false;
                    pause = true;

                    if (musicPrepared) {
                        mediaPlayer.pause();
                        musicHandler.removeCallbacks(musicRunnable);
                    }

                } else {
                    playImage.setImageResource(R.drawable.icon_stop);
                    startTimer();
                    startMusic();
                    videoPlayView.start();
                    if (!pause) {
                        videoPlayView.seekTo(playSeekBar.getProgress());
                    }
                    playing = true;
                }
            }
        });

        // At the end of the video the seek bar and time text are set to the full length, and the
        // music is paused along with its runnable.
        videoPlayView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                stopTimer();
                playing = false;
                pause = true;
                playImage.setImageResource(R.drawable.icon_play);
                playSeekBar.setProgress(playSeekBar.getMax());
                if (musicPrepared) {
                    mediaPlayer.pause();
                    musicHandler.removeCallbacks(musicRunnable);
                }
                startPlayTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the text here; during playback the timer sets it.
                if (fromUser) {
                    startPlayTimeText.setText(TimeUtil.timeString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The music is paused for the drag; onStopTrackingTouch restarts it at the new
                // offset through startMusic, which reads the seek bar progress.
                isSeek = true;

                if (musicPrepared) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();

                        musicHandler.removeCallbacks(musicRunnable);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;

                // The video moves to the dragged position even while paused, but the music
                // restarts only when playback is on.
                videoPlayView.seekTo(seekBar.getProgress());
                if (playing) {
                    pause = false;
                    startMusic();
                }
            }
        });

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        addMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the video duration is known, because the placement span
                // of the music is computed from it.
                if (durationTime > 0) {
                    if (playing) {
                        playImage.setImageResource(R.drawable.icon_play);
                        stopTimer();
                        if (musicPrepared) {
                            mediaPlayer.pause();
                            musicHandler.removeCallbacks(musicRunnable);
                        }
                        videoPlayView.pause();
                        playing = false;
                    }

                    // With no track yet, the picker opens with request code 1000, whose result
                    // onActivityResult handles; otherwise the clip dialog gets the current
                    // settings and the shared player.
                    if(musicPath == null){
                        Intent intent = new Intent(PeiyinVideoActivity.this, SelectMusicActivity.class);
                        startActivityForResult(intent, 1000);
                    }else{
                        ClipMusicTimeDialog dialog = new ClipMusicTimeDialog(PeiyinVideoActivity.this, R.style.rate_dialog, musicStartTime, musicEndTime, videoVolume, musicVolume, musicDuration, looping, mediaPlayer, new ClipMusicTimeDialog.ClipMusicTimeListener() {
                            @Override
                            public void OnStop() {

                            }

                            @Override
                            public void OnPlay() {

                            }

                            @Override
                            public void OnDefine(int st, int et, int mv, int vv,boolean isl) {
                                // endAddMusicTime is recomputed only when the clip bounds or the
                                // looping choice change. Example: st 2000, et 9000, not looping
                                // and startAddMusicTime 0 give endAddMusicTime 7000.
                                if (musicStartTime != st || musicEndTime != et) {
                                    musicStartTime = st;
                                    musicEndTime = et;
                                    looping = isl;
                                    if (looping) {
                                        endAddMusicTime = durationTime;
                                    }else{
                                        endAddMusicTime = et - st + startAddMusicTime;
                                    }
                                } else if (looping != isl) {
                                    looping = isl;
                                    if (looping) {
                                        endAddMusicTime = durationTime;
                                    }else{
                                        endAddMusicTime = et - st + startAddMusicTime;
                                    }
                                }

                                if (musicVolume != mv) {
                                    musicVolume = mv;
                                    // Volumes apply to the preview at once; the same values are
                                    // passed to the final mix.
                                    float musicSound = (float) (musicVolume * 0.01);
                                    mediaPlayer.setVolume(musicSound, musicSound);
                                }

                                if (videoVolume != vv) {
                                    videoVolume = vv;
                                    float videoSound = (float) (videoVolume * 0.01);
                                    videoPlayView.setVolume(videoSound, videoSound);
                                }
                            }
                        });
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
                        window.setWindowAnimations(R.style.Animation_Bottom);//添加动画
                        window.getDecorView().setPadding(0, 0, 0, 0);//消除边距
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(lp);
                        dialog.show();
                    }



                }
            }
        });

        // Found here, before any track can be prepared, because the music prepare listener sets
        // this view's visibility.
        saveImage = (ImageView) findViewById(R.id.startMixImage);

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview playback is stopped before the save steps start, the same way the play
                // button does it.
                if (playing) {
                    playImage.setImageResource(R.drawable.icon_play);
                    stopTimer();

                    videoPlayView.pause();
                    playing = false;
                    pause = true;

                    if (musicPrepared) {
                        mediaPlayer.pause();
                        musicHandler.removeCallbacks(musicRunnable);
                    }
                }


                // The maximum is the video length in whole seconds, and every step sets its own
                // maximum later. The dialog can be closed only with its cancel button, which kills
                // the running EditVideo step.
                mixDialog = new MaterialDialog.Builder(PeiyinVideoActivity.this)
                        .progress(false, (int)(durationTime) / 1000)
                        .negativeText(android.R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (editVideo != null) {
                                    editVideo.killRunning();
                                }
                            }
                        })
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();


                // Counts the ffmpeg steps shown as "N/total" in the dialog: a clip step only when
                // the clip is not the whole track, a length-change step only when the placed span differs
                // from the clip span, plus the final mix. Adding the leading silence is not
                // counted. Example: musicStartTime 5000 with equal spans gives 2 steps (clip,
                // mix).
                if (musicStartTime == 0 && musicEndTime == musicDuration) {
                    if ((endAddMusicTime - startAddMusicTime) == (musicEndTime - musicStartTime)) {
                        totalIndex = 1;
                    } else {
                        totalIndex = 2;
                    }
                } else {
                    if ((endAddMusicTime - startAddMusicTime) == (musicEndTime - musicStartTime)) {
                        totalIndex = 2;
                    } else {
                        totalIndex = 3;
                    }
                }

                // The step counter restarts for each save.
                currentIndex = 1;
                // For the whole track, the length-change step is skipped when the placed span
                // equals the clip span, and silence is added in front only when the music starts
                // after 0 ms.
                if (musicStartTime == 0 && musicEndTime == musicDuration) {
                    if ((endAddMusicTime - startAddMusicTime) == (musicEndTime - musicStartTime)) {
                        if (startAddMusicTime > 0) {
                            addAdelay(musicPath, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                @Override
                                public void onSuccess(String outPath) {
                                    startVideoMixAudio(outPath);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            startVideoMixAudio(musicPath);
                        }


                    } else {
                        // The length-change step writes audioTime.mp3, and its output goes on to
                        // the silence step or straight to the mix.
                        startAudioTime(musicPath, cacheDirPath + "/audioTime.mp3", new StartAudioListener() {
                            @Override
                            public void onSuccess(String outPath) {
                                if (startAddMusicTime > 0) {
                                    addAdelay(outPath, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                        @Override
                                        public void onSuccess(String outPath) {
                                            startVideoMixAudio(outPath);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                } else {
                                    startVideoMixAudio(outPath);
                                }

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }

                } else {
                    // A clip that is not the whole track is cut first. The clip's output then goes
                    // through the same length-change, delay and mix steps as the branch above.
                    startClipAudio(cacheDirPath + "/audioClip.mp3", new ClipAudioListener() {
                        @Override
                        public void onSuccess(String outPath) {
                            if ((endAddMusicTime - startAddMusicTime) == (musicEndTime - musicStartTime)) {
                                if (startAddMusicTime > 0) {
                                    addAdelay(outPath, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                        @Override
                                        public void onSuccess(String outPath) {
                                            startVideoMixAudio(outPath);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                } else {
                                    startVideoMixAudio(outPath);
                                }
                            } else {
                                startAudioTime(outPath, cacheDirPath + "/audioTime.mp3", new StartAudioListener() {
                                    @Override
                                    public void onSuccess(String outPath) {
                                        if (startAddMusicTime > 0) {
                                            addAdelay(outPath, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                                @Override
                                                public void onSuccess(String outPath) {
                                                    startVideoMixAudio(outPath);
                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                        } else {
                                            startVideoMixAudio(outPath);
                                        }

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        });


        // Clearing musicPath makes the next tap on addMusic open the picker again; clearing
        // musicPrepared makes every later player call skip the track.
        removeMusicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeMusicText.setVisibility(View.GONE);
                removeMusicImage.setVisibility(View.GONE);
                saveImage.setVisibility(View.GONE);
                musicPrepared = false;
                musicPath = null;
                addMusic.setImageResource(R.drawable.icon_add_music);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    musicHandler.removeCallbacks(musicRunnable);
                }
            }
        });

    }


    /**
     * Static, so it is shared by every instance of this activity; onDestroy and each pause remove
     * musicRunnable from it.
     */
    private static Handler musicHandler = new Handler();
    /**
     * Runs when preview music reaches the clip end. When looping, it jumps back to the clip start
     * and schedules itself again after one clip length (7000 ms for a 2000–9000 clip); otherwise
     * it pauses the music.
     */
    private Runnable musicRunnable = new Runnable() {
        @Override
        public void run() {
            if (looping)  {
                mediaPlayer.seekTo(musicStartTime);
                mediaPlayer.start();
                musicHandler.postDelayed(musicRunnable, musicEndTime - musicStartTime);
            }else {
                mediaPlayer.pause();
            }

            Log.v("======musicstartTime:", musicStartTime + "=====endTime:" + musicEndTime);
        }
    };

    /**
     * Set once the chosen track is prepared and cleared when the track is removed; the playback
     * code checks it before touching the player.
     */
    private boolean musicPrepared = false;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Clip bounds within the track in ms; a new track starts with the whole track.
     */
    private int musicStartTime = 0;
    private int musicEndTime = 0;
    /**
     * Percent volumes; 100 becomes 1.0 in setVolume and in the mix.
     */
    private int musicVolume = 100;
    private int videoVolume = 100;
    /**
     * Starts true, which matches the setLooping(true) applied when a track is loaded.
     */
    private boolean looping = true;

    /**
     * Moves the music to match the video position shown by the seek bar. Without looping it seeks
     * to clip start plus progress; with looping, progress past one clip length wraps. Example:
     * clip 2000–9000 (7000 long) at progress 16000 gives 16000 % 7000 = 2000, so it seeks to 4000.
     */
    private void startMusic() {
        if (musicPrepared) {
            if (!looping) {
                mediaPlayer.seekTo(musicStartTime + playSeekBar.getProgress());
            }else{
                if(playSeekBar.getProgress() > musicEndTime - musicStartTime){
                    mediaPlayer.seekTo(musicStartTime + playSeekBar.getProgress() % (musicEndTime - musicStartTime));
                }else{
                    mediaPlayer.seekTo(musicStartTime + playSeekBar.getProgress());
                }

            }

            // Native looping matters only when the clip is the whole track; shorter clips rely on
            // musicRunnable.
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();

            // If the clip covers the whole track, no runnable is posted, because native looping
            // repeats the track, or, when not looping, it stops at the track end.
            if ((musicEndTime - musicStartTime) != musicDuration) {
                if (looping) {
                    if (playSeekBar.getProgress() > musicEndTime - musicStartTime) {
                        musicHandler.postDelayed(musicRunnable, (musicEndTime - musicStartTime - playSeekBar.getProgress() % (musicEndTime - musicStartTime)));
                    } else {
                        musicHandler.postDelayed(musicRunnable, (musicEndTime - musicStartTime - playSeekBar.getProgress()));
                    }
                }else{
                    musicHandler.postDelayed(musicRunnable, (musicEndTime - musicStartTime - playSeekBar.getProgress()));
                }

            }
        }

    }

    /**
     * Turns an ffmpeg "HH:MM:SS.xx" time into whole seconds. Example: "00:01:05.32" gives 0 + 60 +
     * 65.32, which the int compound assignment truncates to 125. If a field fails to parse, the
     * total gathered so far is returned.
     */
    private int timeString(String time) {
        int totalTime = 0;
        String[] arr = time.split(":");
        try {

            if (time.length() > 0) {
                totalTime += Integer.parseInt(arr[0]) * 60 * 60;
                if (time.length() > 1) {
                    totalTime += Integer.parseInt(arr[1]) * 60;
                    if (time.length() > 2) {
                        totalTime += Float.parseFloat(arr[2]);
                    }
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return totalTime;
    }

    /**
     * These three listener interfaces chain the save steps: each step calls onSuccess with its
     * output file path, which the next step takes as input.
     */
    private interface ClipAudioListener {
        void onSuccess(String outPath);

        void onFailure();
    }

    /**
     * Cuts musicStartTime–musicEndTime out of musicPath. The dialog maximum is the clip length in
     * seconds, which matches the units timeString returns.
     */
    private void startClipAudio(String outputAudioPath, final ClipAudioListener clipAudioListener) {
        mixDialog.setContent("音乐处理中（" + currentIndex + "/" + totalIndex + "）");
        mixDialog.setMaxProgress((musicEndTime - musicStartTime) / 1000);
        editVideo = new EditVideo.Builder()
                .inputAudioPath(musicPath)
                .outputAudioPath(outputAudioPath)
                .startTime(musicStartTime)
                .endTime(musicEndTime)
                .duration(musicDuration)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String progress) {
                if (TextUtils.isEmpty(progress)) {
                    return;
                }
                // ffmpeg progress lines carry "time=HH:MM:SS.xx"; lines without it are ignored.
                int strIndex = progress.indexOf("time=");
                if (strIndex == -1) {
                    return;
                }
                // Takes the 11 characters after "time=", for example "00:00:07.52", which
                // timeString turns into 7.
                progress = progress.substring(strIndex + "time=".length(), strIndex + "time=".length() + 11);
                int currentProgress = timeString(progress);
                if (mixDialog != null && mixDialog.isShowing()) {
                    mixDialog.setProgress(currentProgress);
                }

            }

            @Override
            public void onSuccess(String message, String outputPath) {
                currentIndex++;
                if (clipAudioListener != null) {
                    // Passes this step's own output path to the caller rather than the path
                    // EditVideo reports.
                    clipAudioListener.onSuccess(outputAudioPath);
                }
            }

            @Override
            public void onFailure(String message, String outputPath) {
                // This step's partial output is deleted before the caller is told the step failed.
                // EditVideo reports its video path here, which is null for an audio step.
                FileUtils.deleteFile(outputAudioPath);
                if (clipAudioListener != null) {
                    clipAudioListener.onFailure();
                }
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "裁剪音频失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
        editVideo.startClipAudio(this);
    }

    private interface StartAudioListener {
        void onSuccess(String outPath);

        void onFailure();
    }

    /**
     * Changes the audio from the clip span to the placed span; both lengths in ms go to
     * updateAudioTime, for example 30000 and 7000 for a looped 7000 ms clip under a 30-second
     * video.
     */
    private void startAudioTime(String inputAudioPath, String outAudioPath, final StartAudioListener startAudioListener) {
        mixDialog.setContent("音乐处理中（" + currentIndex + "/" + totalIndex + "）");
        // Maximum is the placed span in seconds, the length of the output this step writes.
        mixDialog.setMaxProgress((int) (endAddMusicTime - startAddMusicTime) / 1000);

        editVideo = new EditVideo.Builder()
                .inputAudioPath(inputAudioPath)
                .outputAudioPath(outAudioPath)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String progress) {
                if (TextUtils.isEmpty(progress)) {
                    return;
                }
                int strIndex = progress.indexOf("time=");
                if (strIndex == -1) {
                    return;
                }
                progress = progress.substring(strIndex + "time=".length(), strIndex + "time=".length() + 11);
                int currentProgress = timeString(progress);
                mixDialog.setProgress(currentProgress);


            }

            @Override
            public void onSuccess(String message, String outputPath) {
                // Advances the counter so the next counted step shows its own number.
                currentIndex++;
                if (startAudioListener != null) {
                    startAudioListener.onSuccess(outAudioPath);
                }
            }

            @Override
            public void onFailure(String message, String outputPath) {
                FileUtils.deleteFile(outAudioPath);
                if (startAudioListener != null) {
                    startAudioListener.onFailure();
                }
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "跳转音频时长失败", Toast.LENGTH_SHORT).show();
                Log.v("======onFailure:", message);

            }

            @Override
            public void onFinish() {

            }
        });
        editVideo.updateAudioTime(this, endAddMusicTime - startAddMusicTime, musicEndTime - musicStartTime);
    }

    private interface AddAdelayListener {
        void onSuccess(String outPath);

        void onFailure();
    }

    /**
     * Puts startAddMusicTime ms of silence in front of the audio. It leaves the dialog text and
     * the step counter unchanged, and its progress is only logged.
     */
    private void addAdelay(String inputAudioPath, String outputAudioPath, final AddAdelayListener addAdelayListener) {

        editVideo = new EditVideo.Builder()
                .inputAudioPath(inputAudioPath)
                .outputAudioPath(outputAudioPath)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String progress) {
                Log.v("======progress==", progress);
            }

            @Override
            public void onSuccess(String message, String outputPath) {
                Log.v("======onSuccess==", message);
                if (addAdelayListener != null) {
                    addAdelayListener.onSuccess(outputAudioPath);
                }
            }

            @Override
            public void onFailure(String message, String outputPath) {
                Log.v("======onFailure==", message);
                FileUtils.deleteFile(outputAudioPath);
                if (addAdelayListener != null) {
                    addAdelayListener.onFailure();
                }
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "添加空白音失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {

            }
        });
        editVideo.addAdelay(this, (long) startAddMusicTime);
    }

    /**
     * Final step: mixes the prepared audio into videoPath and writes the result to DCIM/Camera,
     * named with a fixed prefix and a local yyyyMMdd_HHmmss timestamp.
     */
    private void startVideoMixAudio(String outputAudioPath) {
        final String picname = "配音" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        mixDialog.setContent("配乐中（" + currentIndex + "/" + totalIndex + "）");
        // Maximum is the video length in seconds, since the output is as long as the video.
        mixDialog.setMaxProgress((int) durationTime / 1000);

        outputVideoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator + picname + ".mp4";
        editVideo = new EditVideo.Builder()
                .inputVideoPath(videoPath)
                .inputAudioPath(outputAudioPath)
                .outputVideoPath(outputVideoPath)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String progress) {
                if (TextUtils.isEmpty(progress)) {
                    return;
                }
                int strIndex = progress.indexOf("time=");
                if (strIndex == -1) {
                    return;
                }
                progress = progress.substring(strIndex + "time=".length(), strIndex + "time=".length() + 11);
                int currentProgress = timeString(progress);
                mixDialog.setProgress(currentProgress);
            }

            @Override
            public void onSuccess(String message, String outputPath) {

                // Sends the output path, the name and the video length as a string under
                // "updateVideo", then closes the dialog and this screen.
                EventBus.getDefault().post(new MessageEvent("updateVideo", new String[]{outputPath, picname, durationTime + ""}));
                dissLoadingView();
                finish();
            }

            @Override
            public void onFailure(String message, String outPath) {
                // Deletes the partial video at the path EditVideo reports; the dialog is closed,
                // and the activity stays open so the user can try again.
                FileUtils.deleteFile(outPath);
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "视频配音失败", Toast.LENGTH_SHORT).show();
                Log.v("=====onFailure:", message);
            }

            @Override
            public void onFinish() {

            }
        });
        // Volumes are the percentages from the clip dialog scaled to 0–1, the same values used for
        // the preview.
        editVideo.startMixAudioVideo(this, (float) (videoVolume * 0.01), (float) (musicVolume * 0.01));
    }


    /**
     * stopTimer runs first so that only one timer ever updates the seek bar. Ticks start at once
     * and repeat every second on the Timer thread; the text update is posted to the UI thread.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks are skipped while the user drags, while the flag named isRule is set, and
                // while playback is off.
                if (isSeek) {
                    return;
                }
                if (isRule) {
                    return;
                }
                if (!playing) {
                    return;
                }
                playSeekBar.setProgress((int) videoPlayView.getCurrentPosition());


                PeiyinVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startPlayTimeText != null) {
                            startPlayTimeText.setText(TimeUtil.timeString(videoPlayView.getCurrentPosition()));
                        }

                    }
                });


            }
        }, 0, 1000);
    }


    /**
     * A cancelled java.util.Timer cannot schedule again, so the reference is dropped and
     * startTimer builds a new one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Handles the picker opened by addMusic with request code 1000; only resultCode 1 carries a
     * musicPath.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1) {
            musicPath = data.getStringExtra("musicPath");
            try {
                // reset lets a newly picked track replace any earlier source; prepareAsync then
                // leads to the prepare listener set in onCreate, which fills the clip and
                // placement fields.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepareAsync();



                // The icon changes so the next tap opens the clip dialog instead of the picker.
                addMusic.setImageResource(R.drawable.icon_edit_music);
            } catch (IOException e) {
                Toast.makeText(PeiyinVideoActivity.this, "无效的音频", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public RelativeLayout getBannerView() {
        return null;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }


    /**
     * Closes the save dialog if it is showing; called on every step failure and on final success.
     */
    void dissLoadingView() {

        if (mixDialog != null && mixDialog.isShowing()) {
            mixDialog.dismiss();
        }
    }

}
