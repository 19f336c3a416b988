/*
 * Plays a local video and lets the user choose a start and end point on a strip of thumbnails,
 * then cuts that range into a new file under the DCIM Camera folder. When the player first
 * prepares, it reads the duration, sizes the strip and starts a background task. That task posts
 * frame bitmaps to the handler, which places them into the strip. Border drags are turned into
 * millisecond times that drive the labels, the player position and the seek bar. A one-second
 * timer moves the seek bar during playback. The `playing` flag decides whether a still frame is
 * shown over the paused player.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.adadapter.utils.ScreenUtils;
import com.cysano.common.BaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bulider.EditVideo;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.views.ThumbnailView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ClipVideoActivity extends BaseActivity {
    private LinearLayout ll_thumbnail;
    private PLVideoTextureView videoPlayView;
    private ThumbnailView thumbnailView;
    /**
     * Labels for the chosen clip start, clip end and clip length, all in milliseconds formatted by
     * TimeUtil.
     */
    private TextView startTimeText,endTimeText,clipTimeText;
    private  ImageView playImage,playImageView;
    private TextView startPlayTimeText,endPlayTimeText;
    private SeekBar playSeekBar;

    private Timer mTimer;

    /**
     * Clip bounds in milliseconds. An endTime of 0 also means the player has not yet prepared, and
     * the prepared listener checks for that.
     */
    private int startTime;
    private int endTime=0;
    /**
     * Strip width in pixels: the screen width minus a 20dp margin. It converts border pixel
     * offsets into fractions of the duration.
     */
    private float thumbnailWidth;
    private long durationTime = 0;

    /**
     * True while the user holds the seek bar, so the timer does not overwrite the dragged
     * progress.
     */
    private boolean isSeek =false;
    /**
     * Mirrors whether the player is meant to be running. The drag listeners show a still frame
     * only while this is false.
     */
    private boolean playing=true;

    private String videoPath;
    private String outPath;


    private MediaMetadataRetriever mediaMetadataRetriever = null;
    private EditVideo editVideo;

    PopupWindow popLoad;

    /**
     * Runs on the main thread. arg1 is the strip slot index and obj the frame bitmap. A slot with
     * no child view or a failed frame is skipped, leaving the grey placeholder.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            ImageView mImgView = (ImageView) ll_thumbnail.getChildAt(position);
            Bitmap bmp = (Bitmap) msg.obj;
            if (mImgView != null&&bmp!=null) {
                mImgView.setImageBitmap(bmp);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.activity_clip_video);
        videoPath = getIntent().getStringExtra("videoPath");
        // For example, a 1080px screen with dp20 resolving to 40px gives a 1040px strip.
        thumbnailWidth = ScreenUtils.getScreenWidth(this)- getResources().getDimension(R.dimen.dp20);
        initView();
        AVOptions options = new AVOptions();
        // Options are set on the player before start, together with the video path read from the
        // intent.
        options.setInteger("accurate-seek", 1);
        options.setInteger("prefer-format", 2);
        videoPlayView.setVideoPath(videoPath);
        videoPlayView.setAVOptions(options);
        videoPlayView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        videoPlayView.start();
        playing=true;
        if(playImageView.getVisibility() == View.VISIBLE){
            playImageView.setVisibility(View.GONE);
        }

        videoPlayView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                // The duration, thumbnails and retriever are set up only on the first prepare.
                // Later prepares only restore the stop icon and the timer.
                if(endTime==0){
                    durationTime = videoPlayView.getDuration();
                    endTime =(int)videoPlayView.getDuration();
                    playSeekBar.setMax((int)durationTime);
                    endPlayTimeText.setText(TimeUtil.timeString(durationTime));
                    endTimeText.setText(TimeUtil.timeWithTenths(endTime));
                    // Gives the pixel width of one second of video. For a 10000 ms clip on a
                    // 1000px strip: ceil(1000/10000 × 1000) = 100 px.
                    int minInterval =(int)Math.ceil((1000/ (double) durationTime) * thumbnailWidth);
                    thumbnailView.setMinInterval(minInterval);
                    initThumbs();
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    // This retriever stays open for the drag frame previews and is released in
                    // onDestroy.
                    mediaMetadataRetriever.setDataSource(ClipVideoActivity.this, Uri.parse(videoPath));
                }
                playImage.setImageResource(R.drawable.icon_stop);
                startTimer();
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling keeps the icon, the timer, the player state and the `playing` flag in
                // step.
                if(playing){
                    playImage.setImageResource(R.drawable.icon_play);
                    stopTimer();
                    videoPlayView.pause();
                    playing=false;
                }else {
                    playImage.setImageResource(R.drawable.icon_stop);
                    startTimer();
                    playImageView.setVisibility(View.GONE);
                    videoPlayView.start();
                    playing=true;
                    if(playImageView.getVisibility() == View.VISIBLE){
                        playImageView.setVisibility(View.GONE);
                    }
                }
            }
        });

        videoPlayView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // On completion the bar is pinned to its maximum and the label shows the full
                // length, since the last timer tick may have landed short of the end.
                stopTimer();
                playing=false;
                playImage.setImageResource(R.drawable.icon_play);
                playSeekBar.setProgress(playSeekBar.getMax());
                startPlayTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));
            }
        });

        //缩略图，左右侧移动事件监听
        thumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float left, float right) {
                // The usable track is the strip width less two dp10 handles and a dp3 gap. For
                // example, with a 900px usable width, left = 450 gives ratio 0.5, so a 10000 ms
                // video starts at 5000 ms.
                double startRatio = left / (thumbnailWidth-(int) getResources().getDimension(R.dimen.dp10)*2
                        -(int) getResources().getDimension(R.dimen.dp3));
                startTime =(int) Math.round((durationTime* startRatio));
                startTimeText.setText(TimeUtil.timeWithTenths(startTime));
                // The right border is shifted by the same handle offset before dividing. With a
                // 23px offset and a 900px track, right = 923 gives ratio 1.0, so endTime equals
                // the duration.
                double endRatio = (right-(int) getResources().getDimension(R.dimen.dp10)*2-(int) getResources().getDimension(R.dimen.dp3)) / (thumbnailWidth-(int) getResources().getDimension(R.dimen.dp10)*2
                        -(int) getResources().getDimension(R.dimen.dp3));
                endTime=(int) Math.round((durationTime* endRatio));
                endTimeText.setText(TimeUtil.timeWithTenths(endTime));
                // The clip length shown is endTime − startTime, e.g. 8000 − 5000 = 3000 ms.
                clipTimeText.setText(TimeUtil.secondsString(endTime-startTime));
            }

            //拖动状态改变
            @Override
            public void onScrollStateChange(boolean left_, boolean right_) {
                if (videoPlayView!=null){
                    if (left_){//滑动左侧
                        if (!playing && mediaMetadataRetriever!=null){//暂停播放才显示图片
                            // getFrameAtTime takes microseconds, hence × 1000. CLOSEST_SYNC
                            // returns the nearest keyframe, so the still frame can differ slightly
                            // from startTime.
                            Bitmap bitmap1 = mediaMetadataRetriever.getFrameAtTime(startTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if(playImageView.getVisibility() == View.GONE){
                                playImageView.setVisibility(View.VISIBLE);
                            }
                            playImageView.setImageBitmap(bitmap1);
                        }
                        // The player, the seek bar and the position label all jump to the moved
                        // border, whether or not playback is paused.
                        videoPlayView.seekTo(startTime);
                        playSeekBar.setProgress(startTime);
                        startPlayTimeText.setText(TimeUtil.timeString(startTime));
                    }
                    if (right_){//滑动右侧
                        if (!playing && mediaMetadataRetriever!=null){//暂停播放才显示图片
                            Bitmap bitmap2 = mediaMetadataRetriever.getFrameAtTime(endTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                            if(playImageView.getVisibility() == View.GONE){
                                playImageView.setVisibility(View.VISIBLE);
                            }
                            playImageView.setImageBitmap(bitmap2);
                        }
                        // The right-border case mirrors the left, seeking to endTime so the user
                        // sees where the clip will stop.
                        videoPlayView.seekTo(endTime);
                        playSeekBar.setProgress(endTime);
                        startPlayTimeText.setText(TimeUtil.timeString(endTime));
                    }
                }

            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touch-driven changes update the label here. Timer-driven progress sets the
                // label itself.
                if (fromUser){
                    startPlayTimeText.setText(TimeUtil.timeString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //拖动时发生
                //通过这个Boolean类型变量来判断是通过拖动seekbar还是点击seekbar引起的seekbar进度变化

                isSeek=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //拖动停止时发生
                //在这里视频本身也会跳转到拖动的位置
                isSeek=false;
                if (!playing && mediaMetadataRetriever!=null){//暂停播放才显示图片
                    Bitmap bitmap2 = mediaMetadataRetriever.getFrameAtTime(seekBar.getProgress() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    if(playImageView.getVisibility() == View.GONE){
                        playImageView.setVisibility(View.VISIBLE);
                    }
                    playImageView.setImageBitmap(bitmap2);
                }
                // The player seeks only when the finger lifts, not on every progress change.
                videoPlayView.seekTo(seekBar.getProgress());
            }
        });

        findViewById(R.id.preBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview screen receives the source path and the current start and end times
                // in milliseconds.
                Intent intent = new Intent(ClipVideoActivity.this,ClipPreViewActivity.class);
                intent.putExtra("videoPath",videoPath);
                intent.putExtra("videoStartTime",startTime);
                intent.putExtra("videoEndTime",endTime);
                startActivity(intent);
            }
        });
        findViewById(R.id.startClipText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClipVideo();
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startClipVideo(){
        // The file name is a fixed prefix plus a local timestamp to the second. Two clips started
        // in the same second would get the same name.
        String outName = "剪辑视频"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        outPath = Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DCIM+ File.separator+"Camera" + File.separator+outName +".mp4";
        // The builder gets the source, the destination, the range in milliseconds and the full
        // duration.
        editVideo=new EditVideo.Builder()
                .inputVideoPath(videoPath)
                .outputVideoPath(outPath)
                .startTime(startTime)
                .endTime(endTime)
                .duration(durationTime)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccess(String message, String outPutPath) {
                // Subscribers receive the tag "updateVideo" with [output path, name without
                // extension, clip length in ms as text].
                final String[] videoPathAndName ={outPath,outName,(endTime-startTime)+""};
                EventBus.getDefault().post(new MessageEvent("updateVideo", videoPathAndName));
                dissLoadingView();
                finish();
            }

            @Override
            public void onFailure(String message, String videoPath) {
                // Deletes whatever path the listener reports for the failed output, then hides the
                // loading popup and keeps the screen open.
                FileUtils.deleteFile(videoPath);
                dissLoadingView();
                Toast.makeText(ClipVideoActivity.this, "剪辑失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
        // The loading popup is shown after the job is started. Both result callbacks dismiss it.
        editVideo.startClipVideo(this);
        showLoadingView("剪辑中");
    }

    private void initView(){
        videoPlayView = findViewById(R.id.videoPlayView);
        ll_thumbnail = findViewById(R.id.ll_thumbnail);
        thumbnailView= findViewById(R.id.thumbnailView);
        startTimeText= findViewById(R.id.startTimeText);
        endTimeText= findViewById(R.id.endTimeText);
        clipTimeText= findViewById(R.id.clipTimeText);
        playImage = findViewById(R.id.playImage);
        startPlayTimeText = findViewById(R.id.startPlayTimeText);
        endPlayTimeText = findViewById(R.id.endPlayTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        playImageView = findViewById(R.id.playImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        playing = false;
        // The retriever exists only once the player has prepared, so it may still be null here.
        if (mediaMetadataRetriever!=null){
            try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { } // release() throws from API 29 on
        }
        if (videoPlayView!=null){
            videoPlayView.stopPlayback();
        }

    }

    /**
     * This screen supplies no ad views. The BaseActivity ad hooks below return null, zero indices
     * or an empty type array.
     */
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
    protected void onResume() {
        super.onResume();
        // Playback restarts on every resume, including the first one straight after onCreate. The
        // paused frame overlay is hidden again.
        if (videoPlayView!=null){
            playImageView.setVisibility(View.GONE);
            videoPlayView.start();
            playing=true;
            if(playImageView.getVisibility() == View.VISIBLE){
                playImageView.setVisibility(View.GONE);
            }
            playImage.setImageResource(R.drawable.icon_stop);
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing `playing` here means drags made after returning to a paused state show still
        // frames.
        stopTimer();
        playing=false;
        if (videoPlayView!=null){
            videoPlayView.pause();
        }
    }

    @Override
    public String[] getAdType() {
        return new String[0];
    }

    private void initThumbs() {
        // Fifteen evenly spaced frames fill the strip.
        final int thumb_size = 15;
        // The spacing is in microseconds for getFrameAtTime. A 30000 ms video gives 30000 / 15 ×
        // 1000 = 2,000,000 µs. Integer division makes any duration under 15 ms yield 0, so every
        // frame is taken at the start.
        final long frameTime = durationTime / thumb_size * 1000;
        // Each slot is a fraction of the strip's current width. A 1000px strip gives ceil(1000 ×
        // 0.1 / 1.5) = 67 px per image.
        int wcount = (int) Math.ceil(ll_thumbnail.getWidth() * 0.1 / 1.5);
        for (int i = 0; i < thumb_size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(wcount, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(Color.parseColor("#666666"));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ll_thumbnail.addView(imageView);
        }
        // Frames are decoded off the main thread. Each one is handed to myHandler, which sets it
        // into slot i in posting order.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // This task uses its own retriever, separate from the field one used for drag
                // previews, and releases it once all frames are sent.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(DemoApplication.getSharedApplication(), Uri.parse(videoPath));
                Bitmap bitmap;
                Message msg;
                for (int i = 0; i < thumb_size; i++) {
                    bitmap =mediaMetadataRetriever.getFrameAtTime(frameTime * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    msg = myHandler.obtainMessage();
                    msg.obj =bitmap;//截取下来的bitmap赋值给msg.obj
                    msg.arg1 = i;
                    myHandler.sendMessage(msg);
                }
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        }.execute();

    }

    //开启计时器
    private void startTimer() {
        // Any running timer is cancelled first, so repeated starts from resume, prepare and the
        // play button never leave two timers ticking.
        stopTimer();
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Updates are skipped while the user drags, so the release seeks to the dragged
                // position.
                if (isSeek) {
                    return;
                }
                // Progress is set from the timer thread, while the text label is posted to the UI
                // thread.
                playSeekBar.setProgress((int)videoPlayView.getCurrentPosition());
                ClipVideoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (startPlayTimeText!=null){
                            startPlayTimeText.setText(TimeUtil.timeString(videoPlayView.getCurrentPosition()));
                        }
                    }
                });

            }
        };
        // The first tick is immediate and repeats every 1000 ms, so the bar moves in one-second
        // steps.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    //停止计时器
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    //显示加载页面
    void showLoadingView(String content){
        // Builds a 100dp-square popup with the given message, centred on screen and not taking
        // focus. It is skipped if the activity is already finishing.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_cut_loading, null);
        TextView tv_msg= contentView.findViewById(R.id.tv_msg);
        tv_msg.setText(content);
        popLoad = new PopupWindow(this);
        popLoad.setContentView(contentView);
        int w = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100,getResources().getDisplayMetrics());
        int h = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,100, getResources().getDisplayMetrics());
        popLoad = new PopupWindow(contentView, w, h);
        popLoad.setFocusable(false);
        popLoad.setOutsideTouchable(false);
        if (!this.isFinishing())
            popLoad.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing when no popup has been created or it is already hidden, so both result
     * callbacks can call it.
     */
    void dissLoadingView(){
        if (popLoad!=null&&popLoad.isShowing()){
            popLoad.dismiss();
        }
    }

    /**
     * Decodes an encoded image byte array into a Bitmap. An empty array returns null without
     * decoding.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }

}
