/*
 * Lets the user choose a target size for a video passed in through the intent, previews it, and
 * re-encodes it with an ffmpeg command into DCIM/Camera. initView works out the source audio and
 * video bitrates from the player's parameter strings and the file's size and duration. It then
 * maps a seek bar onto output sizes in bytes, from a 124 kb/s floor up to the original size, and
 * startCompressionClick turns the chosen size back into a video bitrate. Starting is gated by a
 * VIP check, a gold unlock flag or a usage counter, and onResume counts down rewarded-video
 * watches until the unlock is stored. A Timer keeps the playback bar and clock in step while the
 * video plays. A successful run posts an updateVideo MessageEvent on EventBus and closes the
 * screen.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.adadapter.AdBean;
import com.cysano.common.BaseActivity;
import com.cysano.common.util.Preferences;
import com.cysano.login.utils.ViewUtils;
import com.cysano.paycommon.OtherLoginManager;
import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bean.VideoBean;
import com.eltavik.dailyscreen.dialog.InputFileNameDialog;
import com.eltavik.dailyscreen.dialog.ProgressDialog;
import com.eltavik.dailyscreen.dialog.VipTishiDialog;
import com.eltavik.dailyscreen.ijkplayer.media.IjkVideoView;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.LogUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ToolbarUtils;
import com.eltavik.dailyscreen.utils.VipHelper;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Extends BaseActivity, supplying the banner container and the ad position indexes through the
 * overrides near the end, and receiving rewarded-ad callbacks in onReward.
 */
public class CompressionActivity extends BaseActivity {
    private RelativeLayout bannerAdLayout;
    private IjkVideoView ijkVideoView;
    private ImageView playImage;
    private TextView startTimeText, endTimeText;
    private SeekBar playSeekBar;
    private TextView originalText, compressionText;
    private AppCompatSeekBar bitRateSeekBar;
    private VideoBean videoBean;
    /**
     * True while the user drags the playback seek bar, so the timer stops overwriting the thumb
     * position.
     */
    private boolean isSeek = false;
    /**
     * Audio rate in kb/s parsed from the player, falling back to 64; the video rate is the
     * source's average total rate minus that audio rate.
     */
    private int audioBitRate = 0;
    private float videoBitRate = 0f;
    /**
     * All three are byte counts: minSeekBar is the output size at a 124 kb/s video rate,
     * maxSeekBar the range from there up to the source size, and compressionSize is the floor plus
     * the current bar progress.
     */
    private long maxSeekBar = 0, minSeekBar = 0, compressionSize = 0;
    private int currentCompression = 0;
    /**
     * Set by onReward and consumed once in onResume, where a finished rewarded video is counted.
     */
    private boolean played = false;
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under it closes this screen with
     * the same result.
     */
    private static final int VIDEO_COMPLETION = 1000;
    private ProgressDialog progressDialog;
    private Timer mTimer;
    /**
     * Folder under DCIM/Camera where compressed files are written and where name clashes are
     * checked.
     */
    private String dirVideoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressvideo);
        hasVideoAd = true;
        // Registered here and unregistered in onDestroy, so Event receives String posts only while
        // the screen exists.
        EventBus.getDefault().register(this);
        // Page-start event, paired with onPageEnd in finish.
        TCAgent.onPageStart(this, "视频压缩");
        // initView may already call finish when the parameters can't be read or the bitrate is too
        // low, yet the folder setup below still runs afterwards.
        initView();
        dirVideoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera";
        // The output folder is created when missing, so the later ffmpeg write and the name checks
        // have a real directory.
        boolean fileIsExists = FileUtils.fileIsExists(dirVideoPath);
        if (!fileIsExists) {
            FileUtils.createFileCatalogue(dirVideoPath);
        }
    }

    /**
     * Returns the parameter strings reported by the player view, or null when the view isn't
     * bound; initView treats null as a failed read.
     */
    public String[] getVideoBitRate() {
        if (ijkVideoView != null) {
            return ijkVideoView.getVideoBitRate();
        }
        return null;
    }

    /**
     * Cached result of getVideoBitRate; element 1 is parsed as the audio rate.
     */
    String[] bitRateStr;

    private void initView() {
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);
        ijkVideoView = (IjkVideoView) findViewById(R.id.ijkVideoView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        originalText = (TextView) findViewById(R.id.originalText);
        compressionText = (TextView) findViewById(R.id.compressionText);
        bitRateSeekBar = (AppCompatSeekBar) findViewById(R.id.compressionSeekbar);
        bitRateSeekBar.setThumbOffset(0);
        Intent intent = getIntent();
        // The caller must pass a VideoBean under "videoBean"; its path, size, duration and name
        // drive everything below.
        videoBean = intent.getParcelableExtra("videoBean");
        // Native player libraries are loaded before any path is set, and the profiling begun here
        // is ended in finish.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        LogUtils.d("kankanshuju333" + videoBean.getPath());
        ijkVideoView.setVideoPath(videoBean.getPath());
        // Once prepared, the player's duration in milliseconds becomes the playback bar maximum
        // and is written back into videoBean; playback then starts and the timer begins refreshing
        // the position.
        ijkVideoView.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                endTimeText.setText(TimeUtil.timeString(iMediaPlayer.getDuration()));
                playSeekBar.setMax((int) iMediaPlayer.getDuration());
                videoBean.setDuration(iMediaPlayer.getDuration());
                ijkVideoView.start();
                startTimer();
            }
        });

        bitRateStr = getVideoBitRate();
        if (bitRateStr == null) {
            Toast.makeText(this, "视频参数获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String audioBitRateStr = bitRateStr[1];
        // An "N/A" audio field falls back to 64 kb/s. Example: a 30,000,000-byte, 60,000 ms file
        // gives 30000 / 60 × 8 = 4000 kb/s total, so 3936 kb/s of video.
        if (StringUtils.equals(audioBitRateStr, "N/A")) {
            audioBitRate = 64;
            videoBitRate = (float) (videoBean.getSize() / 1000.0) / (float) (videoBean.getDuration() / 1000.0) * 8.0f - audioBitRate;
        } else {
            String regEx = "\\d+";
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(audioBitRateStr);
            // Each run of digits overwrites audioBitRate, so the last number in the string wins;
            // "128 kb/s" gives 128. A string with no digits leaves 0, which falls back to 64.
            while (mat.find()) {
                audioBitRate = Integer.parseInt(mat.group());
            }
            if (audioBitRate == 0) {
                audioBitRate = 64;
            }
            // Bitrate( kb/s ) = video size( Byte ) ÷ 1000 ÷ duration( s ) × 8 - audioBitRate
            videoBitRate = (float) (videoBean.getSize() / 1000.0) / (float) (videoBean.getDuration() / 1000.0) * 8.0f - audioBitRate;
        }

        // Files at or under 134 kb/s video close the screen here with the message, as does a
        // failed parameter read.
        if (videoBitRate <= 134) {
            Toast.makeText(this, "该视频文件无需压缩", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Layout changes run only after both early exits have passed: a black status bar, a
        // changed status bar text colour, and the player pushed down by the status bar height.
        RelativeLayout videoPlayLayout = (RelativeLayout) findViewById(R.id.videoPlayLayout);
        ToolbarUtils.setStatusBar(this, Color.parseColor("#000000"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayLayout.getLayoutParams();
        layoutParams.setMargins(0, ToolbarUtils.getStatusBarHeight(this), 0, 0);
        videoPlayLayout.setLayoutParams(layoutParams);
        ToolbarUtils.changeStatusBarTextColor(this, false);
        // 最低限度，以最低码率
        minSeekBar = getSize(videoBean.getDuration() * 124, audioBitRate, videoBean.getDuration());
        LogUtils.d("滑动条打印:-----minSeekBar:" + minSeekBar + "刻度值audioBitRate:" + audioBitRate + "getDuration" + videoBean.getDuration() + "-----");
        // The bar covers only sizes above the floor, so progress 0 means the floor and the maximum
        // means the source size; in the example that is 30,000,000 − 1,890,000 = 28,110,000.
        maxSeekBar = videoBean.getSize() - minSeekBar;
        bitRateSeekBar.setMax((int) maxSeekBar);
        // Starts at 70% of the range: 19,677,000 + 1,890,000 gives a 21,567,000-byte target. The
        // label shows 71%, because (target × 10) / (size × 0.1) equals target × 100 / size,
        // truncated.
        bitRateSeekBar.setProgress((int) (maxSeekBar * 0.7));
        compressionSize = (long) (maxSeekBar * 0.7) + minSeekBar;
        compressionText.setText(Formatter.formatFileSize(this, bitRateSeekBar.getProgress() + minSeekBar) + "(" + (int) ((bitRateSeekBar.getProgress() + minSeekBar) * 10L / (videoBean.getSize() * 0.1)) + "%)");
        bitRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same percentage formula as the initial label, and compressionSize is
                // kept in step here so startCompressionClick reads the latest choice.
                int sizeProgress = (int) ((progress + minSeekBar) * 10L / (videoBean.getSize() * 0.1));
                compressionSize = progress + minSeekBar;
                compressionText.setText(Formatter.formatFileSize(CompressionActivity.this, progress + minSeekBar) + "(" + sizeProgress + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the duration from videoBean until onPrepared replaces it with the player's value.
        endTimeText.setText(TimeUtil.timeString(videoBean.getDuration()));
        originalText.setText(Formatter.formatFileSize(this, videoBean.getSize()));
        // Any playback error closes the screen; returning true reports the error as handled.
        ijkVideoView.setOnErrorListener(new IjkMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                finish();
                return true;
            }
        });
        ijkVideoView.setOnCompletionListener(new IjkMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // The timer stops and the bar and clock are pinned to the end, since the last
                // one-second tick can land short of it.
                stopTimer();
                playImage.setImageResource(R.mipmap.stop);
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));

            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the timer's own setProgress calls arrive with
                // fromUser false.
                if (fromUser) {
                    startTimeText.setText(TimeUtil.timeString(progress));
                    ijkVideoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isSeek stays true for the length of the drag, so timer ticks don't pull the
                // thumb back.
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon matches the new state: stop while paused, play while running. The timer
                // follows the player, so it only ticks during playback.
                if (ijkVideoView.isPlaying()) {
                    playImage.setImageResource(R.mipmap.stop);
                    stopTimer();
                    ijkVideoView.pause();
                } else {
                    playImage.setImageResource(R.mipmap.play);
                    startTimer();
                    ijkVideoView.start();
                }
            }
        });
        findViewById(R.id.startCompressBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP users and those holding the stored gold unlock skip the limit. Others may go
                // on while the stored conversionIndex count is below VipHelper.getFrequency();
                // otherwise the VipTishiDialog opens.
                boolean user = ViewUtils.isCanUseVip(CompressionActivity.this);
                Boolean unlock = (Boolean) Preferences.getSharedPreference().getValue("gold_unlock", false);
                if (user || unlock) {
                    // 有权限的情况
                    getFileNameDialogShow();
                } else {
                    int vipPlays = (int) Preferences.getSharedPreference().getValue("conversionIndex", 0);
                    int max = VipHelper.getFrequency();
                    if (vipPlays >= max) {
                        showVipDialog();

                    } else {
                        getFileNameDialogShow();
                    }
                }
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(CompressionActivity.this, "视频压缩-点击返回");
                finish();
            }
        });
        // The banner is requested only once setup has passed both early exits.
        showBannerAd();
    }

    /**
     * 获取压缩文件名字
     */
    private void getFileNameDialogShow() {
        TCAgent.onEvent(CompressionActivity.this, "视频压缩-开始压缩");
        // Playback is paused so the preview doesn't keep running behind the name dialog and the
        // later progress dialog.
        if (ijkVideoView != null && ijkVideoView.isPlaying()) {
            playImage.setImageResource(R.mipmap.stop);
            stopTimer();
            ijkVideoView.pause();
        }
        long currentTime = System.currentTimeMillis();
        String fileName = FileUtils.getFileNameNoEx(videoBean.getName());
        // The default name is the source name without its extension plus the current time in
        // milliseconds, which keeps repeated defaults distinct.
        String defaultName = "压缩视频_" + fileName + "_" + currentTime;
        InputFileNameDialog dialog = new InputFileNameDialog(CompressionActivity.this, R.style.edit_dialog,
                "请输入视频文件名称：", defaultName, "mp4", new InputFileNameDialog.DialogListener() {

            @Override
            public void onEdit(InputFileNameDialog dialog, String content) {
                // Called as the user edits. setContent gets a message for an empty name or for a
                // file already in dirVideoPath with the .mp4 suffix, and null clears the message.
                if (TextUtils.isEmpty(content)) {
                    dialog.setContent("名称不能为空");
                } else {
                    boolean fileExists = FileUtils.isFileExists(dirVideoPath + "/" + content + ".mp4");
                    if (fileExists) {
                        dialog.setContent("该名称已经存在");
                    } else {
                        dialog.setContent(null);
                    }
                }
            }

            @Override
            public void onSave(String fileName) {
                // The chosen name becomes dirVideoPath/<name>.mp4. Compression is started, then a
                // media-scan broadcast is sent for the folder.
                String filePath = dirVideoPath + "/" + fileName + ".mp4";
                startCompressionClick(filePath, fileName);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(dirVideoPath));
                scanIntent.setData(uri);
                sendBroadcast(scanIntent);
            }

        });
        dialog.show();
    }

    /**
     * 付费界面
     */
    private void showVipDialog() {
        // Cancel opens a rewarded video whose reward lands in onReward. OK builds a JSON object
        // holding the click position, and login opens the login dialog unless the user is already
        // logged in.
        VipTishiDialog dialog = new VipTishiDialog(this, R.style.dialog, new VipTishiDialog.OnClickCustomDialogListener() {
            @Override
            public void onCancelClick() {
                showRewardVideoAd();
            }

            @Override
            public void onOkClick() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("clickPosition", "mainActivity_notimes");
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginClick() {
                if (ViewUtils.isLogin()) {
                    ToastUtils.showShort("您已登录！");
                } else {
                    OtherLoginManager.getInstance().showLoginDialog(CompressionActivity.this);
                }
            }
        });
        // The cancel button shows the remaining rewarded watches, defaulting to
        // VipHelper.getFrequency() before any watch has been counted.
        int vidoPlays = (int) Preferences.getSharedPreference().getValue("video_plays",
                VipHelper.getFrequency());
        dialog.setCancleBtn("观看视频（" + vidoPlays + "）");
        dialog.show();
    }

    /**
     * 判断是否登录，登陆成功关闭窗口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(String event) {
        // Any String posted on EventBus lands here on the main thread, closing the login dialog
        // and showing the status dialog.
        OtherLoginManager.getInstance().loginDialogDismiss();
        OtherLoginManager.getInstance().toShowStatusDialog(this);
        Log.i("http", "Event:" + event);
    }

    /*
     *开始视频压缩
     */
    private void startCompressionClick(final String outputPath, final String input) {
        // The progress dialog runs on a 0–100 scale for the values from onProgress. Cancelling it
        // deletes the partial output and stops the running ffmpeg job.
        progressDialog = new ProgressDialog(CompressionActivity.this,
                R.style.progress_dialog, "压缩", "压缩", 100, new ProgressDialog.ProgressDialogLintener() {

            @Override
            public void onCancel() {
                FileUtils.deleteFile(outputPath);
                TCAgent.onEvent(CompressionActivity.this, "视频压缩-开始压缩-取消");
                RxFFmpegInvoke.getInstance().exit();
            }
        });
        progressDialog.show();
        TCAgent.onEvent(CompressionActivity.this, "视频压缩-开始压缩-开始");
        // 计算压缩码率
        int resultBitRate = getVideoBitRate(compressionSize);
        String[] commond = getCmd(videoBean.getPath(), outputPath, resultBitRate, audioBitRate);
        try {
            // The command runs and reports back through the subscriber; an exception thrown while
            // starting it only shows the failure toast.
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commond)
                    .subscribe((new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            // On success the new file is scanned and the dialog closed. An
                            // updateVideo event then carries the output path, the chosen name and
                            // the source duration, and the screen closes.
                            updateGallery(outputPath);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            String message[] = {outputPath, input, videoBean.getDuration() + ""};
                            EventBus.getDefault().post(new MessageEvent("updateVideo", message));
                            finish();
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.setProgress(progress);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(String message) {
                            // On failure the partial output is deleted and the screen stays open,
                            // so the user can try again.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            TCAgent.onEvent(CompressionActivity.this, "视频压缩-开始压缩-失败");
                            Toast.makeText(CompressionActivity.this, "转换失败", Toast.LENGTH_SHORT).show();
                            FileUtils.deleteFile(outputPath);
                        }
                    }));
        } catch (Exception e) {
            Toast.makeText(CompressionActivity.this, "转换失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the ffmpeg arguments: -y overwrites an existing output, -b and -b:a set the video and
     * audio rates in kb/s, and the output is an mp4 encoded with libx264 and -qscale 0.
     */
    private String[] getCmd(String inputPath, String outputPath, int videoBitRate, int audioBitRate) {
        return new String[]{
                "ffmpeg",
                "-y",
                "-i",
                inputPath,
                "-b",
                videoBitRate + "k",
                "-b:a",
                audioBitRate + "k",
                "-f",
                "mp4",
                "-vcodec",
                "libx264",
                "-qscale",
                "0",
                outputPath};
    }


    //奖励回调
    @Override
    public void onReward(AdBean adObject) {
        // Only flags the reward; the count is applied in onResume when the screen returns.
        played = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each finished watch lowers video_plays by one, starting from VipHelper.getFrequency().
        // With a frequency of 3, watches leave 2 and then 1, and the third reaches 0; that stores
        // gold_unlock and opens the name dialog. Any other result stores the lowered count and
        // reopens the VipTishiDialog.
        if (played) {
            int times = ((int) Preferences.getSharedPreference().getValue("video_plays",
                    VipHelper.getFrequency())) - 1;
            if (times == 0) {
                Toast.makeText(CompressionActivity.this, " 解锁成功 ", Toast.LENGTH_LONG).show();
                Preferences.getSharedPreference().putValue("gold_unlock", true);
                // 有权限的情况
                getFileNameDialogShow();
            } else {
                Toast.makeText(CompressionActivity.this, " 观看完成！（剩余：" + times + " 次 ）", Toast.LENGTH_LONG).show();
                Preferences.getSharedPreference().putValue("video_plays", times);
                showVipDialog();
            }
            // Cleared so that later resumes without a new reward don't count again.
            played = false;
        }

        // VIP users get the banner hidden; other users have compressionIndex reloaded on every
        // resume.
        boolean isVip = ViewUtils.isCanUseVip(this);
        if (isVip) {
            if (bannerAdLayout != null) {
                bannerAdLayout.setVisibility(View.GONE);
            }
        } else {
            currentCompression = (int) Preferences.getSharedPreference().getValue("compressionIndex", 0);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the timer, pauses playback and shows the paused icon, so a
        // later tap on playImage resumes playback.
        stopTimer();
        if (ijkVideoView != null && ijkVideoView.isPlaying()) {
            ijkVideoView.pause();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.stop);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Also reached from initView's early exits, so the player is released even when setup
        // stops short. Without background play the player is stopped and released; with it, the
        // view moves to background playback instead.
        stopTimer();
        if (ijkVideoView != null) {
            if (!ijkVideoView.isBackgroundPlayEnabled()) {
                ijkVideoView.stopPlayback();
                ijkVideoView.release(true);
                ijkVideoView.stopBackgroundPlay();
            } else {
                ijkVideoView.enterBackground();
            }
            IjkMediaPlayer.native_profileEnd();
        }
        TCAgent.onPageEnd(this, "视频压缩");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open progress dialog is cancelled, and EventBus is unregistered only while the
        // registration is still in place.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Ad hooks for BaseActivity: no native container, index 0 for each position and an empty ad
     * type list; only the banner gets a real container.
     */
    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public RelativeLayout getBannerView() {
        return bannerAdLayout;
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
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
    public String[] getAdType() {
        return new String[0];
    }

    private void startTimer() {
        // Calls stopTimer first, so repeated calls never leave two timers ticking.
        stopTimer();
        mTimer = new Timer();
        // Ticks every 1000 ms from 0 ms on the Timer thread. The bar is set there, and the clock
        // text is posted to the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the tick while the user drags, so the thumb stays under the finger.
                if (isSeek) {
                    return;
                }
                playSeekBar.setProgress((int) ijkVideoView.getCurrentPosition());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startTimeText != null) {
                            startTimeText.setText(TimeUtil.timeString(ijkVideoView.getCurrentPosition()));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // Cancels, purges and drops the Timer, so calling it again, or with no timer, does
        // nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    // 动态压缩码率
    private int getVideoBitRate(long size) {
        // Dividing both size and duration by 10 cancels out. Bytes per millisecond equal kilobytes
        // per second, × 8 gives kb/s, and subtracting the audio rate leaves the video share.
        return (int) ((float) (size / 10.0) / (float) (videoBean.getDuration() / 10.0) * 8.0f - audioBitRate);
    }

    /**
     * Size(B) = (videoBitRate (kb/s) x duration (ms) + audioBitRate (kb/s) x duration (ms)) / 8
     *
     * @param videoBitRate 视频比特率与播放时间之积
     * @param audioBitRate 音频比特率
     * @param durationTime 播放时间
     * @return 按该码率压缩后的文件大小
     */
    private long getSize(float videoBitRate, int audioBitRate, long durationTime) {
        // The first argument is already rate × duration, so only the audio rate is multiplied
        // here. kb/s × ms gives bits, and dividing by 8 gives bytes; the long cast applies to the
        // sum before that integer division.
        return (long) (videoBitRate + audioBitRate * durationTime) / 8;
    }

    /**
     * Converts "h:m:s" text to whole seconds, adding hours, then minutes, then seconds.
     * "01:02:03.5" gives 3600 + 120 + 3.5, and the compound += truncates that to 3723. A field
     * that fails to parse stops the sum, and the seconds gathered so far are returned.
     */
    private int timeString(String timeStr) {
        int time = 0;
        try {
            String[] timeSplit = timeStr.split(":");
            if (timeSplit.length > 0) {
                time += Integer.parseInt(timeSplit[0]) * 3600;
                if (timeSplit.length > 1) {
                    time += Integer.parseInt(timeSplit[1]) * 60;
                    if (timeSplit.length > 2) {
                        time += Float.parseFloat(timeSplit[2]);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 刷新相册
     *
     * @param fileAbsolutePath 路径
     */
    private void updateGallery(String fileAbsolutePath) {
        // Scans the single output file so it appears in the gallery; the callback only logs the
        // path and the resulting URI.
        MediaScannerConnection.scanFile(this, new String[]{fileAbsolutePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen started with VIDEO_COMPLETION that returns RESULT_OK passes the result on and
        // closes this one too.
        if (requestCode == VIDEO_COMPLETION && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
