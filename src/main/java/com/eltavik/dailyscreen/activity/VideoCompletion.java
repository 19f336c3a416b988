/*
 * Plays a finished video from the path in the launching intent, with a play/pause button, a seek
 * bar and elapsed and total time labels, and offers rating, sharing and return-home actions.
 * initView wires every view and player listener. The prepared listener starts playback and
 * startTimer, whose background Timer copies the player position into the seek bar each second;
 * pausing, completion, onPause and finish call stopTimer. The isSeek flag, set by the seek bar
 * listener and read by the timer task, keeps the timer from overwriting progress while the user
 * drags. When ViewUtils.isCanUseVip returns false, the screen also shows a banner ad and updates
 * stored counters that report the remaining daily uses.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.cysano.common.BaseActivity;
import com.cysano.common.util.Preferences;
import com.cysano.login.utils.ViewUtils;
import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.ijkplayer.media.IjkVideoView;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ToolbarUtils;
import com.eltavik.dailyscreen.utils.VipHelper;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoCompletion extends BaseActivity {

    /**
     * Request code checked in onActivityResult, where a matching result closes this screen with
     * RESULT_OK.
     */
    private static final int MY_FILE_ACTIVITY = 1000;
    private String videoPath;
    private IjkVideoView ijkVideoView;
    private ImageView playImage;
    private SeekBar playSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;

    private Timer mTimer;
    private RelativeLayout bannerAdLayout;
    private TextView tishiText;
    private RelativeLayout toScoreLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocompletion);
        TCAgent.onEvent(this, "视频预览-进入预览页面");
        TCAgent.onPageStart(this, "视频预览");
        initView();
    }

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; it is written on the UI thread and
     * read by the timer task, which skips its update while it is set.
     */
    private boolean isSeek = false;

    private void initView() {
        videoPath = getIntent().getStringExtra("videoPath");

        String videoType = getIntent().getStringExtra("videoType");

        RelativeLayout videoPlayLayout = (RelativeLayout) findViewById(R.id.videoPlayLayout);

        ToolbarUtils.setStatusBar(this, Color.parseColor("#000000"));
        // The top margin equals the status bar height, so the player sits below the black status
        // bar instead of under it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoPlayLayout.getLayoutParams();
        params.setMargins(0, ToolbarUtils.getStatusBarHeight(this),0,0);
        videoPlayLayout.setLayoutParams(params);
        tishiText = (TextView) findViewById(R.id.tishiText);
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);
        ijkVideoView = (IjkVideoView) findViewById(R.id.ijkVideoView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        toScoreLayout = (RelativeLayout) findViewById(R.id.toScoreLayout);
        // The stored "score" flag defaults to false and is set true once the rating image is
        // tapped, so after that the prompt stays hidden on every later visit.
        if((Boolean) Preferences.getSharedPreference().getValue("score",false)){
            toScoreLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.toScoreImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScoreLayout.setVisibility(View.GONE);
                // The flag is saved before the market intent is launched, so the prompt stays
                // hidden even if the store page cannot be opened.
                Preferences.getSharedPreference().putValue("score",true);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        TextView myFileText = (TextView) findViewById(R.id.myFileText);
        myFileText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        myFileText.getPaint().setAntiAlias(true);//抗锯齿
        myFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Profiling started here is ended by native_profileEnd in finish.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        ijkVideoView.setVideoPath(videoPath);

        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The duration is in the same units as getCurrentPosition, so the seek bar's max
                // and progress compare directly; for example, a 90-second clip gives a max of
                // 90000 when the player reports milliseconds.
                endTimeText.setText(TimeUtil.timeString(mp.getDuration()));
                playSeekBar.setMax((int) mp.getDuration());
                ijkVideoView.start();
                startTimer();
            }
        });
        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Any playback error closes the screen, and returning true marks the error as
                // handled.
                finish();
                return true;
            }
        });
        ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                stopTimer();
                playImage.setImageResource(R.drawable.stop);
                // Forcing the bar to its max and the start label to the full duration makes both
                // labels match at the end, even if the last timer tick fell short.
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the timer's own setProgress calls arrive with
                // fromUser false, so they do not trigger a seek back into the player.
                if (fromUser) {
                    startTimeText.setText(TimeUtil.timeString(progress));
                    ijkVideoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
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
                // The icon is swapped and the timer is stopped or restarted together with the
                // player, so the seek bar moves only while the video plays.
                if (ijkVideoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.stop);
                    ijkVideoView.pause();
                    stopTimer();
                } else {
                    playImage.setImageResource(R.mipmap.play);
                    ijkVideoView.start();
                    startTimer();
                }
            }
        });

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(VideoCompletion.this,"预览视频-点击返回");
                finish();
            }
        });
        findViewById(R.id.toHomeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(VideoCompletion.this,"预览视频-回首页");
                // RESULT_OK tells the caller to go home; the back image finishes without setting a
                // result, which leaves the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(VideoCompletion.this,"预览视频-分享");
                Share2.Builder builder = new Share2.Builder(VideoCompletion.this)
                        .setContentType("*/*");
                // The file at videoPath is shared with a wildcard MIME type through the system
                // share chooser.
                builder.setShareFileUri(FileUtil.getFileUri(VideoCompletion.this, "*/*", new File(videoPath)))
                        .setTitle("分享给朋友").build()
                        .shareBySystem();
            }
        });
        findViewById(R.id.vipImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("clickPosition", "videoCompletion");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each entry by a non-VIP user increments the stored conversionIndex, which defaults to 0
        // and is saved at the end of this branch. For the three known videoType values, the label
        // shows VipHelper.getFrequency() minus the new count; for example, a frequency of 3 and a
        // stored count of 0 give 1, so it shows 2.
        if(!ViewUtils.isCanUseVip(this)) {
            showBannerAd();
            Integer conversionIndex = (Integer) Preferences.getSharedPreference().getValue("conversionIndex", 0);
            conversionIndex++;
            if (StringUtils.equals(videoType,"格式转换成功")) {
                Boolean isShow = (Boolean) Preferences.getSharedPreference().getValue("isScore", true);
                if (isShow) {
                    Preferences.getSharedPreference().putValue("isScore", false);
                }

                // Html.fromHtml renders the remaining count in enlarged colored text inside the
                // sentence.
                String contentStr = "今天还剩  <font color='#6076ea'><big><big>" + (VipHelper.getFrequency() - conversionIndex) + "</big></big></font>  次格式转换次数";
                tishiText.setText(Html.fromHtml(contentStr));
            } else if (StringUtils.equals(videoType,"视频配音成功")) {
                String contentStr = "今天还剩  <font color='#6076ea'><big><big>" + (VipHelper.getFrequency() - conversionIndex) + "</big></big></font>  次配音次数";
                tishiText.setText(Html.fromHtml(contentStr));
            } else if (StringUtils.equals(videoType,"压缩成功")) {
                String contentStr = "今天还剩  <font color='#6076ea'><big><big>" + (VipHelper.getFrequency() - conversionIndex) + "</big></big></font>  次压缩次数";
                tishiText.setText(Html.fromHtml(contentStr));
            } else {
                // Any other videoType hides the label, but the count is still incremented and
                // saved below.
                tishiText.setVisibility(View.GONE);
            }
            Preferences.getSharedPreference().putValue("conversionIndex", conversionIndex);
            Preferences.getSharedPreference().putValue("gold_unlock", false);
            Preferences.getSharedPreference().putValue("video_plays", 3);
        } else {
            tishiText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so a banner shown by initView is hidden once isCanUseVip
        // returns true.
        if(ViewUtils.isCanUseVip(this)){
            if (bannerAdLayout != null) {
                bannerAdLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        // The timer and player are both paused and the icon reset; onResume does not restart
        // playback, so the user has to tap play.
        stopTimer();
        if (null != ijkVideoView) {
            if (ijkVideoView.isPlaying()) {
                ijkVideoView.pause();
            }
        }
        playImage.setImageResource(R.drawable.stop);
        super.onPause();
    }

    @Override
    public void finish() {
        stopTimer();
        // Without background play the player is stopped and released completely; otherwise it is
        // moved to the background and keeps running.
        if (!ijkVideoView.isBackgroundPlayEnabled()) {
            ijkVideoView.stopPlayback();
            ijkVideoView.release(true);
            ijkVideoView.stopBackgroundPlay();
        } else {
            ijkVideoView.enterBackground();
        }
        IjkMediaPlayer.native_profileEnd();
        TCAgent.onPageEnd(this, "视频预览");
        super.finish();
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    /**
     * BaseActivity places the banner ad in bannerAdLayout at position index 0; the reward and
     * native slots return 0, null or an empty type array.
     */
    @Override
    public RelativeLayout getBannerView() {
        return bannerAdLayout;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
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
    public String[] getAdType() {
        return new String[0];
    }

    private void startTimer() {
        // Any previous timer is cancelled first, so only one update task runs at a time.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread; the TextView update is posted through
                // runOnUiThread because views must be changed on the UI thread.
                if (isSeek) {
                    return;
                }
                playSeekBar.setProgress(ijkVideoView.getCurrentPosition());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != startTimeText) {
                            startTimeText.setText(TimeUtil.timeString(ijkVideoView.getCurrentPosition()));
                        }
                    }
                });
                // While the player is not playing, the task sleeps in one-second steps and holds
                // the timer thread, so later runs wait. The loop ends when the video plays again
                // or when stopTimer sets mTimer to null.
                while (mTimer != null && !ijkVideoView.isPlaying()) {
                    try {
                        Log.i("ConversionActivity", "sleep(1000)...");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // Does nothing when no timer exists, so pause, completion, onPause and finish can all call
        // it without checking first.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code, whatever resultCode it carries, returns RESULT_OK and
        // closes the screen.
        if (requestCode == MY_FILE_ACTIVITY) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
