/*
 * Lets the user choose a start and end time on a video, preview that span, trim it and save the
 * result into the app's directory. init reads the intent's file path, measures the duration from
 * metadata, loads thumbnails and wires the player, the seek bars and the buttons. Once the player
 * is prepared, onVideoPrepared lays out the selection. Dragging the range thumbs converts pixels
 * to milliseconds through pixelRangeMax. A MessageHandler loop polls playback every 10 ms to move
 * the progress bars and stops at mEndPosition. The cut button hands the span to TrimVideoUtil,
 * whose onFinishTrim callback records the clip and calls onSaveClicked; that copies the file,
 * posts an "updateVideo" EventBus event and finishes.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.cysano.common.BaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.caijianview.OnProgressVideoListener;
import com.eltavik.dailyscreen.caijianview.OnRangeSeekBarListener;
import com.eltavik.dailyscreen.caijianview.OnTrimVideoListener;
import com.eltavik.dailyscreen.views.caijianview.RangeSeekBarView;
import com.eltavik.dailyscreen.views.caijianview.TrimVideoUtil;

import iknow.android.utils.BaseUtils;
import iknow.android.utils.DateUtil;
import iknow.android.utils.DeviceUtil;
import iknow.android.utils.UnitConverter;
import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own trim listener, click listener and player prepared, completion and error
 * listener, so callbacks from TrimVideoUtil and the player arrive at the methods below.
 */
public class EditActivity extends BaseActivity implements OnTrimVideoListener, View.OnClickListener, PLOnPreparedListener,
        PLOnCompletionListener, PLOnErrorListener {

    /**
     * Request code checked in onActivityResult; only a result carrying this code can replace the
     * playing video.
     */
    int rescode = 10;
    PLVideoTextureView mVideoView;
    SeekBar mSeekBarView;
    ImageView mPlayView;
    AlertDialog tishidialog;
    ViewAnimator view_animator_layout;
    Button btn_cut;
    int xuanzhuanstate;
    TextView tv_dangqianteme;
    TextView tv_zongjitime;
    TextView tv_shipinxuanzhuan;
    SeekBar yidongseekbar;
    RecyclerView videoThumbListView;
    VideoThumbAdapter videoThumbAdapter;
    RangeSeekBarView mRangeSeekBarView;
    FrameLayout mLinearVideo;
    /**
     * Absolute playback position in ms picked on yidongseekbar: the selection start plus the bar's
     * progress. It is applied when the drag is released.
     */
    long pTime = 0;
    PopupWindow popLoad;
    /**
     * Horizontal margin in dp on each side of the timeline; init converts it to pixels and stores
     * it in margin.
     */
    public static final int MATGIN = 6;

    /**
     * Timeline width in pixels, the device width minus both margins. It is the scale for
     * pixelRangeMax and is set in init.
     */
    static int SCREEN_WIDTH = 0;
    static int SCREEN_WIDTH_FULL = 0;

    String mSrc;//为裁剪数据的文件
    /**
     * All in ms. mDuration is the player's duration truncated to whole seconds, mStartPosition and
     * mEndPosition bound the selection, and mTimeVideo is their difference. They start at 1 until
     * onVideoPrepared and the seek handlers set them.
     */
    long mDuration = 1, mTimeVideo = 1, mStartPosition = 1, mEndPosition = 1;
    /**
     * Metadata duration in ms, built from whole seconds by setMaxDuration.
     */
    long mMaxDuration;
    /**
     * Thumbnail bitmaps for the timeline strip. VideoThumbAdapter gets this same list instance, so
     * refilling it in setVideoPath and calling notifyDataSetChanged updates the strip.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    int mScrolledOffset;
    /**
     * Pixel width that stands for mDuration: SCREEN_WIDTH scaled by mDuration / mMaxDuration.
     * PixToTime and TimeToPix convert through it.
     */
    long pixelRangeMax;
    /**
     * Written by setUpProgressBarMarginsAndWidth as the progress bar's width.
     */
    int currentPixMax;  //当前屏幕对应视频总长的宽度
    /**
     * Whole-second metadata duration, at least 1. It is public static, so it keeps the value of
     * the last video opened.
     */
    public static long ALLDuration = 0;
    /**
     * Path of the trimmed clip. While it is null, no trim has run and onSaveClicked copies the
     * original filePath instead. onActivityResult can also replace it.
     */
    String tempPath;
    String mFinalPath;   //拷贝文件到完整目录的保存文件地址

    String filePath;
    int videoid = 0;

    RelativeLayout banner;

    /**
     * IS_LIVE_STREAMING and MEDIA_CODEC are values for player options in initvideo; SHOW_PROGRESS
     * is the message id of the progress polling loop.
     */
    static final int IS_LIVE_STREAMING = 0;
    static final int MEDIA_CODEC = 1;
    static final int SHOW_PROGRESS = 2;
    /**
     * Gates the extra DevTrace progress logging.
     */
    static boolean isDebugMode;
    FFmpeg fmpeg;
    /**
     * Runs the SHOW_PROGRESS polling loop and the delayed play toggles; onDestroy clears both.
     */
    final MessageHandler mMessageHandler = new MessageHandler(this);

    private static class VideoThumbHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public VideoThumbHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
        }
    }

    /**
     * Shows one bitmap per row from the list it is given; it holds the activity's list itself, not
     * a copy.
     */
    private static class VideoThumbAdapter extends RecyclerView.Adapter<VideoThumbHolder> {
        private List<Bitmap> bitmaps = new ArrayList<>();

        VideoThumbAdapter(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public VideoThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(DemoApplication.getContext());
            View convertView = layoutInflater.inflate(R.layout.video_thumb_itme_layout, parent, false);
            return new VideoThumbHolder(convertView);
        }

        @Override
        public void onBindViewHolder(VideoThumbHolder holder, int position) {
            holder.thumb.setImageBitmap(bitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        BaseUtils.init(this);

        setContentView(R.layout.activity_edit);
        init();

        //显示广告
        showBannerAd();
    }

    /**
     * Reads the duration in ms from the file's metadata, turns it into whole seconds (minimum 1)
     * and stores it as ALLDuration and mMaxDuration. It then registers this activity as the trim
     * listener and starts loading the video and thumbnails. Any failure, such as a missing or
     * non-numeric duration, only shows a toast, and the later steps are skipped.
     */
    void initData(String filePath, int videoid) {
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(filePath);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
            retr.release();
            // Integer division truncates, so 30567 ms gives 30 s. A clip shorter than one second
            // gives 0, which is raised to 1 so that mMaxDuration, a divisor for pixelRangeMax, is
            // never 0.
            long duration = (Long.valueOf(time) / 1000);
            if (duration == 0) {
                duration = 1;
            }
            ALLDuration = duration;
            setMaxDuration(ALLDuration);
            setOnTrimVideoListener(this);
            setVideoPath(filePath);
            setVideoid(videoid);
        } catch (Exception e) {
            Toast.makeText(EditActivity.this, "视频文件不完整或损坏", Toast.LENGTH_SHORT).show();
        }
    }

    //初始化视图
    void init() {
        // Intent extras: fileUrl is the video path and videoid an id. edit=true hides the animator
        // layout here and the cut button further down.
        view_animator_layout = (ViewAnimator) findViewById(R.id.view_animator_layout);
        filePath = getIntent().getStringExtra("fileUrl");
        videoid = getIntent().getIntExtra("videoid", 0);
        boolean isEdit = getIntent().getBooleanExtra("edit",false);
        if(isEdit){
            view_animator_layout.setVisibility(View.GONE);
        }
        // margin must be computed before the widths. For example, a 1080 px screen with a 12 px
        // margin gives SCREEN_WIDTH 1056 and SCREEN_WIDTH_FULL 1080.
        margin = UnitConverter.dpToPx(MATGIN);
        SCREEN_WIDTH = DeviceUtil.getDeviceWidth() - margin * 2;
        SCREEN_WIDTH_FULL = DeviceUtil.getDeviceWidth();
        mSeekBarView = findViewById(R.id.handlerTop);
        // Disabled so the user can't drag it; it only shows the playback position, which
        // setProgressBarPosition moves.
        mSeekBarView.setEnabled(false);
        mRangeSeekBarView = findViewById(R.id.timeLineBar);
        mLinearVideo = findViewById(R.id.layout_surface_view);
        mPlayView = findViewById(R.id.icon_video_play);
        videoThumbListView = findViewById(R.id.video_thumb_listview);
        videoThumbListView.setNestedScrollingEnabled(false);
        // Horizontal scrolling is turned off, so the thumbnails stay fixed under the range seek
        // bar.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        videoThumbListView.setLayoutManager(linearLayoutManager);
        videoThumbAdapter = new VideoThumbAdapter(bitmaps);
        videoThumbListView.setAdapter(videoThumbAdapter);
        yidongseekbar = findViewById(R.id.yidongseekbar);
        tv_dangqianteme = findViewById(R.id.tv_dangqianteme);
        tv_zongjitime = findViewById(R.id.tv_zongjitime);
        tv_shipinxuanzhuan = findViewById(R.id.tv_shipinxuanzhuan);
        mVideoView = findViewById(R.id.video_loader);
        mVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);

        // Runs only after the views exist, because setVideoPath uses mVideoView and the thumbnail
        // adapter.
        initData(filePath, videoid);
        // Toggles playback after 500 ms. It is posted through mMessageHandler, so onDestroy's
        // removeCallbacksAndMessages drops it if the activity is destroyed first.
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onClickVideoPlayPause();
            }
        },500);



        yidongseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Only user drags update the labels and pTime. The seek happens once, when the
                // drag is released. The progress counts from the selection start.
                if (fromUser) {
                    String zongtime = DateUtil.convertSecondsToTime((mEndPosition / 1000) - (mStartPosition / 1000));
                    String dangqian = DateUtil.convertSecondsToTime(position / 1000);
                    tv_dangqianteme.setText(dangqian);    //格式为时分秒的时间,比如00:00:00
                    tv_zongjitime.setText(zongtime);
                    mMessageHandler.removeMessages(SHOW_PROGRESS);
                    // pTime is absolute: a start of 5000 ms and a progress of 3000 give 8000.
                    pTime = mStartPosition + position;
                    Log.d("EditActivity", "onProgressChanged,position=" + position);

                    setPlayPauseViewIcon(mVideoView.isPlaying());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(pTime);
                mVideoView.start();
            }
        });
        // Must come after the views and mVideoView are found, because it attaches listeners to
        // them.
        setUpListeners();

        btn_cut = findViewById(R.id.btn_cut);
        btn_cut.setOnClickListener(this);
        // The edit extra is read again here for the cut button, matching the earlier check on the
        // animator layout.
        isEdit = getIntent().getBooleanExtra("edit",false);
        if(isEdit){
            btn_cut.setVisibility(View.GONE);
        }else {
            btn_cut.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 初始化视频播放器
     */
    private void initvideo() {
        // Sets the player options: a 10 s timeout, non-live mode, hardware decoding on and a disk
        // cache directory. It then schedules the same delayed play toggle as init.
        AVOptions options = new AVOptions();
// the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", IS_LIVE_STREAMING);
// 1 -> hw codec enable, 0 -> disable [recommended]
        options.setInteger("mediacodec", MEDIA_CODEC);
        options.setString("cache-dir", FileUtil.getDiskCacheDir(this, "cache"));
        mVideoView.setAVOptions(options);
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onClickVideoPlayPause();
            }
        },500);
    }


    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    /**
     * Does nothing for a null path. Otherwise it points the player at the file and starts
     * background thumbnail extraction; the callback hands the bitmaps to the UI thread, where the
     * shared list is replaced and the strip redrawn.
     */
    public void setVideoPath(String src) {
        if (src == null) return;
        mSrc = src;

        mVideoView.setVideoPath(mSrc);
        mVideoView.requestFocus();
        //init data
        TrimVideoUtil.backgroundShootVideoThumb(this, Uri.parse(mSrc), new SingleCallback<ArrayList<Bitmap>, Integer>() {
            @Override
            public void onSingleCallback(final ArrayList<Bitmap> bitmap, Integer interval) {
                // The bitmaps arrive from background extraction, so the list change and notify are
                // posted to the UI thread, under the same id that destroy() cancels.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        Log.e("backgroundShoot", bitmap.size() + "");
                        bitmaps.clear();
                        for (int i = 0; i < bitmap.size(); i++) {
                            bitmaps.add(bitmap.get(i));
                        }
                        videoThumbAdapter.notifyDataSetChanged();
                    }
                }, 0L);
            }
        });
    }

    /**
     * Sets the selection end to the shorter of mDuration and mMaxDuration, then lays out the range
     * bar and the progress bar to match. Example: mDuration = mMaxDuration = 30000 with
     * SCREEN_WIDTH 1056 gives pixelRangeMax 1056 and the right thumb at 1056. The progress bar's
     * right margin is then 1080 - 1056 - 12 = 12.
     */
    private void initSeekBarPosition() {
        seekTo(mStartPosition);

        if (mDuration >= mMaxDuration) {
            mEndPosition = mMaxDuration;
            mTimeVideo = mMaxDuration;
        } else {
            mEndPosition = mDuration;
            mTimeVideo = mDuration;
        }
        //计算出在整个视频中对应的裁减区域的像素范围, 按照视频时长算出对应的坐标
        pixelRangeMax = SCREEN_WIDTH * mDuration / mMaxDuration;
        mRangeSeekBarView.initThumbForRangeSeekBar(mDuration, pixelRangeMax);
        setUpProgressBarMarginsAndWidth(margin, SCREEN_WIDTH_FULL - (int) TimeToPix(mEndPosition) - margin);
        mRangeSeekBarView.setThumbValue(0, 0);
        mRangeSeekBarView.setThumbValue(1, TimeToPix(mEndPosition));
        mVideoView.pause();
        setProgressBarMax();
        setProgressBarPosition(mStartPosition);
        mRangeSeekBarView.initMaxWidth();
        mRangeSeekBarView.setStartEndTime(mStartPosition, mEndPosition);

        // The stored thumb positions are reset to the full span, matching the thumbs just placed.
        leftThumbValue = 0;
        rightThumbValue = mDuration <= mMaxDuration ? TimeToPix(mDuration) : TimeToPix(mMaxDuration);
    }

    /**
     * Sizes the progress bar from the stored thumb pixel positions instead of recomputing the
     * range. It then resets those stored values to the full span, as initSeekBarPosition does.
     */
    private void initSeekBarFromRestore() {
        seekTo(mStartPosition);

        setUpProgressBarMarginsAndWidth((int) leftThumbValue, (int) (SCREEN_WIDTH_FULL - rightThumbValue - margin));

        setProgressBarMax();
        setProgressBarPosition(mStartPosition);
        mRangeSeekBarView.setStartEndTime(mStartPosition, mEndPosition);

        leftThumbValue = 0;
        rightThumbValue = mDuration <= mMaxDuration ? TimeToPix(mDuration) : TimeToPix(mMaxDuration);
    }

    /**
     * Notifies the trim listener, which initData sets to this activity, so onCancel runs
     * destroy(). It is skipped while no listener is set.
     */
    private void onCancelClicked() {
        if (mOnTrimVideoListener != null)
            mOnTrimVideoListener.onCancel();
    }

    private void onPlayerIndicatorSeekStop(SeekBar seekBar) {
        mVideoView.pause();
    }

    // 视频初始化默认是从0s开始的 duration = 视频总时间 msec
    private void onVideoPrepared() {
        // Truncates to whole seconds in ms: 30567 becomes 30000. The restore flag picks the
        // restored layout once and is cleared, so the next prepare lays out afresh.
        mDuration = (int) ((mVideoView.getDuration() / 1000) * 1000);
        if (!getRestoreState()) {
            initSeekBarPosition();
        } else {
            setRestoreState(false);
            initSeekBarFromRestore();
        }
        // Starts the polling loop; it reschedules itself only while the player is playing.
        mMessageHandler.sendEmptyMessage(SHOW_PROGRESS);
        setPlayPauseViewIcon(mVideoView.isPlaying());
    }

    /**
     * Index 0 is the left thumb and 1 the right. value is a pixel converted by PixToTime: with
     * pixelRangeMax 1056 and mDuration 30000, 528 px gives 15000 ms. After either move, the bar
     * maximum, the labels, the seek to the start and mTimeVideo are refreshed, and the progress
     * bar is placed between the thumbs.
     */
    private void onSeekThumbs(int index, float value) {
        switch (index) {
            case 0: {
                mStartPosition = PixToTime(value);
                setProgressBarPosition(mStartPosition);
                break;
            }
            case 1: {
                mEndPosition = PixToTime(value);
                // 结束位置不超过视频总时长
                if (mEndPosition > mDuration) {
                    mEndPosition = mDuration;
                }
                break;
            }
        }
        setProgressBarMax();
        mRangeSeekBarView.setStartEndTime(mStartPosition, mEndPosition);
        seekTo(mStartPosition);
        mTimeVideo = mEndPosition - mStartPosition;
        // The left margin is the left thumb's pixel; the right margin is the screen left over
        // after the right thumb and margin. With thumbs at 264 and 792 on a 1080 px screen and a
        // 12 px margin, the right margin is 276 and the width is 540.
        setUpProgressBarMarginsAndWidth((int) leftThumbValue, (int) (SCREEN_WIDTH_FULL - rightThumbValue - margin));
    }

    /**
     * Runs when a thumb is released: stops polling, shows progress at the selection start and
     * pauses.
     */
    private void onStopSeekThumbs() {
        mMessageHandler.removeMessages(SHOW_PROGRESS);
        setProgressBarPosition(mStartPosition);
        onVideoReset();
    }

    // 视频播放完成后重置为开始时间
    private void onVideoCompleted() {
        // Runs at the end of the file. It rewinds to the selection start rather than to 0 and
        // shows the play icon.
        seekTo(mStartPosition);
        setPlayPauseViewIcon(false);
    }

    private void onVideoReset() {
        mVideoView.pause();
        setPlayPauseViewIcon(false);
    }

    public void pause() {
        // Does nothing when the player isn't playing. Otherwise it stops polling, pauses and
        // rewinds to the selection start, so resuming replays the span from its beginning.
        if (mVideoView.isPlaying()) {
            mMessageHandler.removeMessages(SHOW_PROGRESS);
            mVideoView.pause();
            seekTo(mStartPosition);
            setPlayPauseViewIcon(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    //cross the line seek bar seek progress  move
    private void setProgressBarPosition(long position) {
        // position is in absolute ms, and both bars show it relative to the selection start.
        // Example: start 5000, end 20000 and position 8000 give progress 3000, a current label of
        // 3 s and a total of 15 s. The total subtracts whole seconds separately, so start 5500 and
        // end 20400 also show 20 - 5 = 15 s.
        mSeekBarView.setProgress((int) (position - mStartPosition));
        yidongseekbar.setProgress((int) (position - mStartPosition));
        String zongtime = DateUtil.convertSecondsToTime((mEndPosition / 1000) - (mStartPosition / 1000));
        String dangqian = DateUtil.convertSecondsToTime((position - mStartPosition) / 1000);
        tv_dangqianteme.setText(dangqian);    //格式为时分秒的时间,比如00:00:00
        tv_zongjitime.setText(zongtime);
    }

    private void setProgressBarMax() {
        // Both bars span the selection length in ms, matching the relative progress set in
        // setProgressBarPosition.
        mSeekBarView.setMax((int) (mEndPosition - mStartPosition));
        yidongseekbar.setMax((int) (mEndPosition - mStartPosition));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    OnTrimVideoListener mOnTrimVideoListener;

    @Override
    public void destroy() {
        // Cancels pending background tasks and the UI-thread tasks queued under the id that
        // setVideoPath uses.
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }

    public void setMaxDuration(long maxDuration) {
        // Takes seconds and stores ms, so 30 becomes 30000.
        mMaxDuration = maxDuration * 1000;
    }

    /**
     * Created in setUpListeners. notifyProgressUpdate calls it, so it must be set before the first
     * SHOW_PROGRESS message is handled.
     */
    OnProgressVideoListener mListeners;
    /**
     * Last reported thumb positions in pixels; they also serve as the progress bar's left and
     * right bounds.
     */
    float leftThumbValue;
    float rightThumbValue;

    private void setUpListeners() {
        mListeners = new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                // Only time is used; max and scale are ignored.
                updateVideoProgress(time);
                setPlayPauseViewIcon(mVideoView.isPlaying());
            }
        };

        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.finishBtn).setOnClickListener(this);

        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onPlayerIndicatorSeekStop(seekBar);
            }
        });

        mRangeSeekBarView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {

            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Stores the raw thumb pixel, then converts it shifted by the absolute value of
                // mScrolledOffset.
                if (index == 0) {
                    leftThumbValue = value;
                } else {
                    rightThumbValue = value;
                }

                onSeekThumbs(index, value + Math.abs(mScrolledOffset));
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // The indicator is hidden while a thumb moves; onClickVideoPlayPause shows it
                // again when playback starts.
                if (mSeekBarView.getVisibility() == View.VISIBLE) {
                    mSeekBarView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onStopSeekThumbs();
            }
        });

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideoPlayPause();
            }
        });
    }

    /**
     * Asks before leaving. Confirm dismisses the dialog, tells the trim listener to cancel and
     * finishes the activity; the other button only dismisses. Back presses show this same dialog.
     */
    private void showtishibaocundialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tishibaocundialog, null);
        builder.setView(view);
        RelativeLayout tv_queding = (RelativeLayout) view.findViewById(R.id.tv_queding);
        RelativeLayout tv_quxiao = (RelativeLayout) view.findViewById(R.id.tv_quxiao);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tishidialog.dismiss();
                onCancelClicked();
                finish();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tishidialog.dismiss();
            }
        });
        tishidialog = builder.create();
        tishidialog.show();
    }

    /**
     * Pixel margin set in init. It is static, so all instances share it.
     */
    static int margin;

    /**
     * Sets the bar's left margin to offsetX, its right margin to scrolledOffset and its width to
     * the rest of the screen. An offsetX of 0 is replaced by margin, so the bar never starts at
     * the screen edge. Example: 1080 full width with 12 on each side gives width 1056, stored in
     * currentPixMax.
     */
    private void setUpProgressBarMarginsAndWidth(int offsetX, int scrolledOffset) {
        if (offsetX == 0)
            offsetX = margin;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeekBarView.getLayoutParams();
        params.setMargins(offsetX, 0, scrolledOffset, 0);    //4个参数按顺序分别是左上右下
        mSeekBarView.setLayoutParams(params);
        currentPixMax = SCREEN_WIDTH_FULL - offsetX - scrolledOffset;
        mSeekBarView.getLayoutParams().width = currentPixMax;
    }


    void sendSaveSucceedMsg(String savePath, String saveName,String duration) {
        // The event carries the path, name and duration. The callers are the copy callbacks
        // started from onSaveClicked's worker thread, so the UI part goes through runOnUiThread.
        String[]strings = new String[]{savePath,saveName,""+duration};
        EventBus.getDefault().post(new MessageEvent("updateVideo", strings));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissLoadingView();
                Toast.makeText(EditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public String getRingDuring(String path) {
        // Runs ffmpeg -i on path and parses its Duration line into whole seconds with getTimelen.
        // The handlers write into a one-element array because anonymous classes can only capture
        // effectively final locals; the method returns that array's value.
        final String[] duration = {""};
        List<String> commands = new ArrayList<>();
        // ffmpeg -i XXX.mp3/mp4  (ffmpeg | -i | input file path)
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(path);
        String[] cmd = commands.toArray(new String[commands.size()]);
        try {
            FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", s.toString());
                    // Both handlers parse the same way, because ffmpeg -i without an output file
                    // exits with an error, so the Duration line can arrive through onFailure. For
                    // "Duration: 00:01:05.60, start: 0.000000, bitrate: 1200 kb/s", group 1 is
                    // "00:01:05.60".
                    String regexDuration = "Duration: (.*?), start: (.*?), bitrate: (\\d*) kb\\/s";
                    Pattern pattern = Pattern.compile(regexDuration);
                    Matcher m = pattern.matcher(s.toString());
                    if (m.find()) {
                        duration[0] = "" + getTimelen(m.group(1));
                        Log.d("ScreenRecordService", "视频时长s：" + m.group(1)
                                + "s , 开始时间：" + m.group(2)
                                + ", 比特率：" + m.group(3) + "kb/s");
                    }
                }

                @Override
                public void onSuccess(String s) {
                    String regexDuration = "Duration: (.*?), start: (.*?), bitrate: (\\d*) kb\\/s";
                    Pattern pattern = Pattern.compile(regexDuration);
                    Matcher m = pattern.matcher(s.toString());
                    if (m.find()) {
                        duration[0] = "" + getTimelen(m.group(1));
                        Log.d("ScreenRecordService", "视频时长s：" + m.group(1)
                                + "s , 开始时间：" + m.group(2)
                                + ", 比特率：" + m.group(3) + "kb/s");
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Log.d("ScreenRecordService", "===" + e.toString());
        }
        Log.e("ScreenRecordService", "duration=ss==" + duration[0]);
        return duration[0];
    }

    //00:00:00
    private int getTimelen(String timelong) {
        // Sums hours, minutes and rounded seconds from "HH:MM:SS.ss". Each part is added only if
        // it sorts after "0" as a string, which skips a lone "0"; "00" still passes but adds 0.
        // Example: "00:01:05.60" gives 0 + 60 + round(5.6) = 66. Input with fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        int seconds = 0;
        String strs[] = timelong.split(":");
        if (strs[0].compareTo("0") > 0) {
            seconds += Integer.valueOf(strs[0]) * 60 * 60;//秒
        }
        if (strs[1].compareTo("0") > 0) {
            seconds += Integer.valueOf(strs[1]) * 60;
        }
        if (strs[2].compareTo("0") > 0) {
            seconds += Math.round(Float.valueOf(strs[2]));

        }
        return seconds;
    }

    private void onSaveClicked(final String duration) {

        // Shows a loader, then on a new thread copies the trimmed clip (tempPath) into the app
        // directory. If no trim ran, it copies the original filePath instead. The saved name is a
        // fixed prefix plus the current time in ms. Success goes to sendSaveSucceedMsg with the
        // given duration; a failure or a null filePath hides the loader and shows a toast on the
        // UI thread.
        showLoadingView("保存中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String saveName = "编辑完成" + System.currentTimeMillis();

                if (tempPath == null) {//没经过裁剪
                    if (filePath != null) {
                        FileUtil.copyFileToAppDir(EditActivity.this, filePath, saveName, new FileUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(String mFinalPath) {
                                // The parameter shadows the field, so the qualified this is needed
                                // to keep the copied path.
                                EditActivity.this.mFinalPath = mFinalPath;
                                sendSaveSucceedMsg(mFinalPath, saveName,duration);
                            }

                            @Override
                            public void onFailure(final String errMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissLoadingView();
                                        Toast.makeText(EditActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissLoadingView();
                                Toast.makeText(EditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    FileUtil.copyFileToAppDir(EditActivity.this, tempPath, saveName, new FileUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(String mFinalPath) {
                            EditActivity.this.mFinalPath = mFinalPath;
                            sendSaveSucceedMsg(mFinalPath, saveName,duration);
                        }

                        @Override
                        public void onFailure(final String errMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dissLoadingView();
                                    Toast.makeText(EditActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Toggles playback. Pausing stops the polling loop; starting shows the indicator hidden during
     * thumb drags and restarts polling. The icon then reflects the player's state after the
     * toggle.
     */
    private void onClickVideoPlayPause() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mMessageHandler.removeMessages(SHOW_PROGRESS);

            } else {
                mVideoView.start();
                mSeekBarView.setVisibility(View.VISIBLE);
                mMessageHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
            setPlayPauseViewIcon(mVideoView.isPlaying());
        }
    }

    private long PixToTime(float pix) {
        // Returns 0 until pixelRangeMax has been set by initSeekBarPosition.
        if (pixelRangeMax == 0) return 0;
        return  (long) (mDuration * pix / pixelRangeMax);
    }

    private long TimeToPix(long time) {
        // Divides by 1 when mDuration is 0. Example: pixelRangeMax 1056, mDuration 30000 and time
        // 15000 give 528.
        return (long) (pixelRangeMax * time / (mDuration == 0 ? 1 : mDuration));
    }

    private void seekTo(long msec) {
        Log.d("EditActivity", "seekTo,msec=" + msec);
        mVideoView.seekTo((int) msec);
    }

    private boolean getRestoreState() {
        // Read by onVideoPrepared. When true, the next prepare reuses the stored thumb positions
        // once and clears the flag.
        return isFromRestore;
    }

    public void setRestoreState(boolean isFromRestore) {
        this.isFromRestore = isFromRestore;
    }

    boolean isFromRestore = false;


    @Override
    public void onStartTrim() {

    }

    @Override
    public void onFinishTrim(Uri in, int resultCode, int isShuiyin, String resultPath, String savePath, String saveName, String duration) {
        // Callback from TrimVideoUtil after a trim. The saved entry uses the output path and the
        // name without ".mp4". Both branches set tempPath to savePath and dismiss the loader, so
        // onSaveClicked can show its own.
        VideolistBean videolistBean = new VideolistBean();
        videolistBean.setFilepath(savePath);
        videolistBean.setFilename(saveName.replace(".mp4", ""));
        // The entry is saved whatever resultCode and isShuiyin are. Only when both are 0 does the
        // flow go on to copy the trimmed file; otherwise a later save copies it.
        videolistBean.save();
        if (isShuiyin == 0 && resultCode == 0) {
            dissLoadingView();
            tempPath = savePath;
            Log.d("ScreenRecordService", "duration = "+duration);
            onSaveClicked(duration);
        } else {
            dissLoadingView();
            tempPath = savePath;
        }
    }

    @Override
    public void onCancel() {
        // Reached through onCancelClicked; it cancels the pending executor tasks.
        destroy();
    }


    //剪辑进度弹框
    void showLoadingView(String hintMsg) {
        // Builds a focusable 100x100 dp popup with the hint text, centred, and skips showing it if
        // the activity is finishing. Each call replaces popLoad, so dissLoadingView can only
        // dismiss the latest one.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_cut_loading, null);
        TextView tv_msg = (TextView) contentView.findViewById(R.id.tv_msg);
        tv_msg.setText(hintMsg);
        popLoad = new PopupWindow(this);
        popLoad.setContentView(contentView);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        popLoad = new PopupWindow(contentView, width, height);
        popLoad.setFocusable(true);
        popLoad.setOutsideTouchable(true);
        if (!this.isFinishing()) {
            popLoad.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    void dissLoadingView() {
        // Does nothing when no popup exists or it is already hidden.
        if (popLoad != null && popLoad.isShowing()) {
            popLoad.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // btn_cut trims only spans longer than 8 whole seconds: (end - start) / 1000 truncates, so
        // 9000 ms passes and 8999 ms does not. It trims mSrc into the temp cache dir, with
        // mOnTrimVideoListener, this activity, receiving the result. finishBtn saves without
        // trimming and with an empty duration.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_cut:
                if (((mEndPosition - mStartPosition) / 1000) > 8) {
                    tempPath = FileUtil.getDiskCacheDir(this, "temp");
                    showLoadingView("剪辑中...");
                    TrimVideoUtil.trimVideo(this, mSrc, tempPath, mStartPosition, mEndPosition, mOnTrimVideoListener, xuanzhuanstate, 0);

                    ZhugeIoEvent.getInstance().startEvent("17");
                } else {
                    Toast.makeText(EditActivity.this, "剪辑时长不少于10秒", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.cancelBtn:
                showtishibaocundialog();
                break;

            case R.id.finishBtn:

                onSaveClicked("");
                ZhugeIoEvent.getInstance().startEvent("21");
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for rescode with a non-null result_path switches the player to that
        // file and sets tempPath, so a later save copies it. videoid becomes 1.
        if (requestCode == rescode) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("result_path");
                if (path != null) {
                    tempPath = path;
                    mVideoView.setVideoURI(Uri.parse(tempPath));
                    setVideoid(1);
                    mVideoView.requestFocus();
                }
            }
        }

    }

    private void updateVideoProgress(int time) {
        if (mVideoView == null) {
            return;
        }

        if (isDebugMode) {
            Log.i("DevTrace", "updateVideoProgress time = " + time);
        }

        // At or past mEndPosition it stops polling, pauses and rewinds to the selection start,
        // which keeps preview playback inside the selection. Otherwise it moves the bars.
        if (time >= mEndPosition) {
            mMessageHandler.removeMessages(SHOW_PROGRESS);
            mVideoView.pause();
            seekTo(mStartPosition);
            setPlayPauseViewIcon(false);
            return;
        }

        if (mSeekBarView != null) {
            setProgressBarPosition(time);
        }
    }

    private void notifyProgressUpdate() {

        // Skipped while mDuration is 0; otherwise it forwards the player's current position to
        // mListeners.
        if (mDuration == 0) return;

        int position = (int) mVideoView.getCurrentPosition();
        if (isDebugMode) {
            Log.i("DevTrace", "updateVideoProgress position = " + position);
        }
        mListeners.updateProgress(position, 0, 0);
    }


    private void setPlayPauseViewIcon(boolean isPlaying) {
        // zt is shown while playing and bf otherwise.
        mPlayView.setImageResource(isPlaying ? R.drawable.zt : R.drawable.bf);
    }


    /**
     * Holds the activity through a weak reference so that pending messages don't keep it alive.
     * Runnables posted with postDelayed run directly and don't pass through handleMessage.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<EditActivity> mWeakAc;

        MessageHandler(EditActivity activity) {
            mWeakAc = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {

            if (mWeakAc.get().mVideoView == null)
                return;

            // Each message polls once and re-posts itself 10 ms later only while playing, so a
            // pause ends the loop. The play paths restart it with a new SHOW_PROGRESS.
            mWeakAc.get().notifyProgressUpdate();
            if (mWeakAc.get().mVideoView.isPlaying()) {
                sendEmptyMessageDelayed(SHOW_PROGRESS, 10);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackPressed() {
        // Back goes to the confirm dialog instead of finishing directly.
        showtishibaocundialog();
    }


    /************************************************   广告     *****************************************************/

    @Override
    public RelativeLayout getBannerView() {

        // Looks up the banner container once and caches it in banner.
        if (banner == null) {
            banner = findViewById(R.id.banner);
        }
        return banner;
    }

    @Override
    public ViewGroup getNativeView() {
        // No native view and no ad types are supplied; only the banner view is provided.
        return null;
    }

    @Override
    public String[] getAdType() {
        return new String[]{};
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
    public int getBannerPositionIndex() {
        return 0;
    }

    @Override
    protected void onDestroy() {


        // Stops the player, kills any process held in fmpeg and cancels background tasks. It then
        // removes every pending handler message and posted runnable, so neither the polling loop
        // nor the delayed play toggle touches the views after destruction. destroy() cancels the
        // executor tasks, and super runs last.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }


        if (fmpeg != null) {
            fmpeg.killRunningProcesses();
            fmpeg = null;
        }



        BackgroundExecutor.cancelAll("", true);
        mMessageHandler.removeCallbacksAndMessages(null);
        destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPrepared(int preparedTime) {
        // Player callbacks forward to onVideoPrepared and onVideoCompleted; onError returns false
        // for every error code without acting on it.
        onVideoPrepared();
    }

    @Override
    public void onCompletion() {
        onVideoCompleted();
    }

    @Override
    public boolean onError(int errorCode) {
        return false;
    }

}
