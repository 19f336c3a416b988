/*
 * Previews a video, given by the "url" extra, on a SurfaceView together with a local music track
 * the user picks, then adds that track as background music. Picking a track restarts video and
 * music together from zero. The merge button runs a chain: chulishuju builds an FFmpeg command
 * that trims the mp3 to the video's length, jiequyinpin runs it, and on success creatoutpath and
 * beginhecheng merge video and audio with EpEditor. The merge result comes back as a message to
 * the main-thread handler, where bendisave stores a VideolistBean and returns the output path. A
 * 10 ms Timer feeds the same handler progress ticks; onDestroy nulls the handler so late callbacks
 * are dropped.
 */
package com.eltavik.dailyscreen.subtitles;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.cysano.common.ad.adapter.BannerViewAdapter;
import com.cysano.common.base.BaseActivity;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.utils.AudioUtils;
import com.eltavik.dailyscreen.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class AddBgMusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The source video path, used both for preview playback and as the video input of the merge.
     */
    private String path;
    private SurfaceView surfaceview;
    private SurfaceHolder surholder;
    private MediaPlayer videomediaPlayer;
    private MediaPlayer musicmediaPlayer;
    private TextView tv_begintime, tv_alltime;
    private ImageView mPlayView;
    private SeekBar video_seekbar;
    /**
     * True while playback is paused: the play/pause click starts both players when it is true, and
     * the icon shows "play" for true.
     */
    private boolean isplay = true;
    private int surfaceWidth;
    private int surfaceHeight;
    private RelativeLayout root_return;
    /**
     * Must equal the literal 110 case in the handler; the timer task sends it.
     */
    public static int progressWhat = 110;

    private TextView btn_hecheng;
    private RecyclerView music_recycler;
    private BendiAdapter bendiAdapter;
    private List<Music> bendidata = new ArrayList<>();
    private AudioUtils audioUtils;
    /**
     * -1 means no track has been chosen; the merge button checks this before reading bendidata.
     */
    private int bendiposition = -1;

    private String bendipath;
    private String outpath;        //最终文件路径
    private String outmusicpath;  //裁剪后音频路径
    FFmpeg fmpeg;
    private ProgressDialog yinpindialog, beijingmusicdialog;
    private FileUtil fileUtil;
    private AlertDialog savedialog;
    private String filename;
    //定时器
    Timer timer = new Timer();
    /**
     * Runs on the Timer thread, so it only posts a message and leaves all view updates to the
     * handler. onDestroy sets handler to null, so it is read once and skipped when gone, as in the
     * merge callbacks.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = progressWhat;
            Handler h = handler;
            if (h != null) h.sendMessage(message);
        }
    };
    private LinearLayout lin20;
    /**
     * These codes match the literal 120, 130 and 140 cases in the handler, which turn merge
     * success, failure and progress into UI work.
     */
    private int saveWhat = 120, failureWhat = 130, mergingWhat = 140;
    //主线程
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread, so timer and EpEditor callbacks reach the views only
            // through here.
            switch (msg.what) {
                case 110://进度条更新指令
                    if (videomediaPlayer != null) {
                        int dangqiantime = videomediaPlayer.getCurrentPosition();
                        // Multiplying by 1l widens the int position to long so it boxes to the
                        // formatter's Long parameter.
                        tv_begintime.setText(formatLongToTimeStr(dangqiantime * 1l));
                        video_seekbar.setProgress(videomediaPlayer.getCurrentPosition());
                    }
                    break;
                case 120:
                    bendisave();
                    break;
                case 130:
                    beijingmusicdialog.dismiss();
                    Toast.makeText(AddBgMusicActivity.this, getResources().getString(R.string.addshibai), Toast.LENGTH_SHORT).show();
                    break;
                case 140:
                    // The progress value sent in msg.obj is not read; each progress message just
                    // sets this fixed text.
                    beijingmusicdialog.setMessage("音视频合成中...");
                    break;
            }

            return false;
        }
    });

    /**
     * Does nothing unless the merged file exists. It saves the database record and deletes the
     * trimmed audio only once the save succeeds, so a failed save keeps that file. It then returns
     * result_path with RESULT_OK and closes the screen.
     */
    private void bendisave() {
        //保存到本地
        File outFile = new File(outpath);
        if (outFile.exists()) {
            VideolistBean videolistBean = new VideolistBean();
            videolistBean.setFilepath(outpath);
            videolistBean.setFilename(filename);
            videolistBean.save();
            if (videolistBean.isSaved()) {
                File file = new File(outmusicpath);
                if (file.exists()) {
                    file.delete();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("result_path", outpath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addsubtitlesactivity);
        // The launching intent must carry extras; without a Bundle, getExtras() returns null and
        // this line throws.
        path = getIntent().getExtras().getString("url");
        audioUtils = new AudioUtils();
        // Fills bendidata before initview, which hands the same list to the adapter.
        bendidata = audioUtils.getmp3Musics(AddBgMusicActivity.this, bendidata);
        initview();
        initvideoview();
    }

    private void initview() {
        root_return = findViewById(R.id.root_return);
        surfaceview = findViewById(R.id.surfaceview);
        mPlayView = findViewById(R.id.mPlayView);
        tv_begintime = findViewById(R.id.tv_begintime);
        video_seekbar = findViewById(R.id.video_seekbar);
        tv_alltime = findViewById(R.id.tv_alltime);
        btn_hecheng = findViewById(R.id.btn_hecheng);
        music_recycler = findViewById(R.id.music_recycler);
        music_recycler.setLayoutManager(new LinearLayoutManager(this));
        bendiAdapter = new BendiAdapter(AddBgMusicActivity.this, bendidata);
        music_recycler.setAdapter(bendiAdapter);
        lin20 = findViewById(R.id.lin20);
        yinpindialog = new ProgressDialog(AddBgMusicActivity.this);
        yinpindialog.setMessage(getResources().getString(R.string.zhengzaichuliyinpin));
        yinpindialog.setCanceledOnTouchOutside(false);
        beijingmusicdialog = new ProgressDialog(AddBgMusicActivity.this);
        beijingmusicdialog.setMessage(getResources().getString(R.string.zhengzaihechengbeijingyinyue));
        beijingmusicdialog.setCanceledOnTouchOutside(false);

        // Choosing a row starts playback at once and records the selection, so the merge button
        // later uses the track the user last heard.
        bendiAdapter.SetmusicOnclick(new BendiAdapter.MusicOnclick() {
            @Override
            public void musclick(int position, View view) {
                tongshibofang(position);
                bendiposition = position;
                bendiAdapter.Setposition(position);
                bendiAdapter.notifyDataSetChanged();
            }
        });

        mPlayView.setOnClickListener(this);
        root_return.setOnClickListener(this);
        btn_hecheng.setOnClickListener(this);
    }


    private void initvideoview() {
        surholder = surfaceview.getHolder();
        videomediaPlayer = new MediaPlayer();
        //设置要播放的文件
        try {
            videomediaPlayer.setDataSource(path);
            videomediaPlayer.prepare();//进入准备状态
        } catch (IOException e) {
            e.printStackTrace();
        }

        surholder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //设置显示播放视频的SurfaceView
                videomediaPlayer.setDisplay(surholder);
                // In landscape the two sizes are stored swapped, and changeVideoSize swaps them
                // back in its landscape branch, so the video width is always compared with the
                // view's width.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    surfaceWidth = surfaceview.getWidth();
                    surfaceHeight = surfaceview.getHeight();
                } else {
                    surfaceWidth = surfaceview.getHeight();
                    surfaceHeight = surfaceview.getWidth();
                }
                changeVideoSize();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        videomediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Progress ticks every 10 ms start only once the player is prepared and stop with
                // timer.cancel in onDestroy.
                timer.schedule(task, 0, 10);
                video_seekbar.setMax(videomediaPlayer.getDuration());
                tv_alltime.setText(formatLongToTimeStr(videomediaPlayer.getDuration() * 1l));
                isplay = false;
                setPlayPauseViewIcon(isplay);
                videomediaPlayer.start();
            }
        });

        videomediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完成后，将播放进度重置为0
                videomediaPlayer.seekTo(0);
                if (musicmediaPlayer != null) {
                    musicmediaPlayer.seekTo(0);
                    musicmediaPlayer.pause();
                }
                isplay = true;
                setPlayPauseViewIcon(isplay);
            }
        });
    }

    //保存提示对话框
    private void savetishi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.savetishidialog, null);
        TextView tv_queding = view.findViewById(R.id.tv_queding);
        TextView tv_quxiao = view.findViewById(R.id.tv_quxiao);
        builder.setView(view);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beijingmusicdialog.dismiss();
                bendisave();
                savedialog.dismiss();
                finish();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beijingmusicdialog.dismiss();
                bendisave();
                savedialog.dismiss();
            }
        });
        savedialog = builder.create();
        savedialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        savedialog.show();
    }

    /**
     * Replaces any previous music player, so at most one exists. If the track cannot be read, the
     * field is left null and the other music calls skip it. Otherwise the video is rewound and
     * both players start together, so the preview lines up with how the merge will sound.
     */
    private void tongshibofang(int position) {
        //第一次点击时musicplayer为空
        if (musicmediaPlayer != null) {
            //停止播放
            musicmediaPlayer.stop();
            //释放资源
            musicmediaPlayer.release();
            musicmediaPlayer = null;

        }
        musicmediaPlayer = new MediaPlayer();
        //设置要播放的文件
        try {
            musicmediaPlayer.setDataSource(bendidata.get(position).getPath());
            // Looping keeps music shorter than the video playing for the whole preview.
            musicmediaPlayer.setLooping(true);
            musicmediaPlayer.prepare();//进入准备状态
        } catch (IOException e) {
            e.printStackTrace();
            musicmediaPlayer.release();
            musicmediaPlayer = null;
            return;
        }
        videomediaPlayer.seekTo(0);
        musicmediaPlayer.start();
        videomediaPlayer.start();
        isplay = false;
        setPlayPauseViewIcon(isplay);
    }


    /**
     * Scales the video to fit inside the surface while keeping its aspect ratio. For example, a
     * 1920x1080 video in a portrait 1080x1920 surface gives max = max(1.778, 0.5625) = 1.778, so
     * the size becomes 1080x608 (1080*1080/1920 = 607.5, rounded up). A video smaller than the
     * surface gives max below 1 and is scaled up.
     */
    public void changeVideoSize() {
        int videoWidth = videomediaPlayer.getVideoWidth();
        int videoHeight = videomediaPlayer.getVideoHeight();
        float max;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏模式下按视频宽度计算放大倍数值
            max = Math.max((float) videoWidth / (float) surfaceWidth, (float) videoHeight / (float) surfaceHeight);
        } else {
            //横屏模式下按视频高度计算放大倍数值
            max = Math.max(((float) videoWidth / (float) surfaceHeight), (float) videoHeight / (float) surfaceWidth);
        }
        //视频宽高分别/最大倍数值 计算出放大后的视频尺寸
        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);
        //无法直接设置视频尺寸，将计算出的视频尺寸设置到surfaceView 让视频自动填充。
        RelativeLayout.LayoutParams root = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        // Centering both ways puts the letterbox space evenly on each side.
        root.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addRule(RelativeLayout.CENTER_VERTICAL);
        surfaceview.setLayoutParams(root);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_return:
                finish();
                break;
            case R.id.btn_hecheng:
                // Checks run in order: a non-empty music list, a chosen track, then a lowercase
                // "mp3" ending. For example, "song.mp3" passes, while "song.MP3" and "song.m4a"
                // are rejected.
                if (bendidata != null && bendidata.size() != 0) {
                    if (bendiposition != -1) {
                        bendipath = bendidata.get(bendiposition).getPath();
                        String houzhui = bendipath.substring(bendipath.length() - 3, bendipath.length());
                        if (houzhui.equals("mp3")) {
                            chulishuju();
                        } else {
                            Toast.makeText(AddBgMusicActivity.this, getResources().getString(R.string.xuanzemp3), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddBgMusicActivity.this, getResources().getString(R.string.weixuanze), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddBgMusicActivity.this, "系统检测到您本地音乐库无音乐,请先添加本地音乐", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mPlayView:
                // Video and music are started or paused together so they stay in step.
                if (isplay) {
                    videomediaPlayer.start();
                    if (musicmediaPlayer != null) {
                        musicmediaPlayer.start();
                    }
                    isplay = false;
                } else {
                    videomediaPlayer.pause();
                    if (musicmediaPlayer != null) {
                        musicmediaPlayer.pause();
                    }
                    isplay = true;
                }
                setPlayPauseViewIcon(isplay);
                break;
        }
    }

    private void setPlayPauseViewIcon(boolean isPlaying) {
        if (isPlaying)
            mPlayView.setBackground(getResources().getDrawable(R.drawable.icon_video_play_black));
        else
            mPlayView.setBackground(getResources().getDrawable(R.drawable.icon_video_pause_black));
    }

    /**
     * Trims the chosen track to the video's length before merging. The last four characters,
     * ".mp3" after the check in onClick, become the extension of a timestamp-named file in the
     * audio cache directory. For example, a 95000 ms video gives "00:01:35" as the -t duration.
     */
    private void chulishuju() {
        bendipath = bendidata.get(bendiposition).getPath();//选中的背景音乐
        String endmusictime = formatLongToTimeStr1(videomediaPlayer.getDuration() * 1l);//取出视频时长
        String houzhui = bendipath.substring(bendipath.length() - 4, bendipath.length());
        String basePath = FileUtil.getDiskCacheDir(AddBgMusicActivity.this, "audio") + File.separator + System.currentTimeMillis();
        outmusicpath = basePath + houzhui; //裁剪后的音频路径
        //裁剪选中背景音乐，做好和视频合成准备
        String CUTMUSIC = "-i*" + bendipath + "*" + "-vn" + "*" + "-acodec*copy" + "*-ss" + "*" + "00:00:00" + "*" + "-t" + "*" + endmusictime + "*" + outmusicpath;
        String[] cmd = CUTMUSIC.split("\\*");
        jiequyinpin(cmd);
    }

    /**
     * Starts the trim asynchronously. If another FFmpeg command is already running, this kills it
     * and clears fmpeg instead of retrying, so the user has to press merge again.
     */
    private void jiequyinpin(String[] command) {
        try {
            fmpeg = FFmpeg.getInstance(AddBgMusicActivity.this);
            // Runs asynchronously. Only onSuccess moves on to merging. onFailure closes the dialog
            // and tells the user.
            fmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", s.toString());
                    yinpindialog.dismiss();
                    Toast.makeText(AddBgMusicActivity.this, getResources().getString(R.string.addshibai), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    yinpindialog.dismiss();
                    //创建合成视频路径
                    creatoutpath();
                }

                @Override
                public void onStart() {
                    // The processing dialog opens here, so it is shown only once FFmpeg actually
                    // starts.
                    yinpindialog.show();
                }

                @Override
                public void onFinish() {
                    Log.i("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            fmpeg.killRunningProcesses();
            fmpeg = null;
        }
    }

    /**
     * Names the merged file from the current second into the video cache directory. filename is
     * kept without ".mp4" because it becomes the record's display name in bendisave.
     */
    private void creatoutpath() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Date here is java.sql.Date from the imports, a java.util.Date subclass, so the formatter
        // accepts it.
        java.util.Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String curTime = formatter.format(curDate);
        String videoQuality = "背景音视频";
        outpath = FileUtil.getDiskCacheDir(AddBgMusicActivity.this, "video") + File.separator + videoQuality + curTime + ".mp4";
        filename = videoQuality + curTime;
        beijingmusicdialog.show();
        beginhecheng(outpath);
    }

    /**
     * Merges the original video with the trimmed audio, both at volume 1.0f. Each outcome becomes
     * a message to the main-thread handler: 120 saves, 130 reports failure, 140 updates the
     * dialog. Each callback reads handler once and skips sending if the screen is gone.
     */
    void beginhecheng(String outpath) {
        EpEditor.music(path, outmusicpath, outpath, 1.0f, 1.0f, new OnEditorListener() {
            @Override
            public void onSuccess() {
                Message message = new Message();
                message.what = saveWhat;
                Handler h = handler;
                if (h != null) h.sendMessage(message);
            }

            @Override
            public void onFailure() {
                Message message = new Message();
                message.what = failureWhat;
                Handler h = handler;
                if (h != null) h.sendMessage(message);
            }

            @Override
            public void onProgress(float progress) {
                Message message = new Message();
                message.what = mergingWhat;
                message.obj = progress;
                Handler h = handler;
                if (h != null) h.sendMessage(message);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Clearing handler first makes the timer task and merge callbacks drop their messages; the
        // timer is cancelled and both players are released after that.
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        timer.cancel();
        if (videomediaPlayer != null) {
            videomediaPlayer.stop();
            videomediaPlayer.release();
            videomediaPlayer = null;
        }
        if (musicmediaPlayer != null) {
            musicmediaPlayer.stop();
            musicmediaPlayer.release();
            musicmediaPlayer = null;
        }
        super.onDestroy();
    }

    private void panduanwenjianjia() {
        File file = new File(Environment.getExternalStorageDirectory() + "/DailyMusic/");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Converts milliseconds to HH:MM:SS, dropping the sub-second part. For example, 3725000 ms
     * gives 3725 s, then 62 min 5 s, then 1 h 2 min, which is "01:02:05".
     */
    private static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return (getTwoLength(hour) + ":" + getTwoLength(minute) + ":" + getTwoLength(second));
    }

    /**
     * Same conversion as formatLongToTimeStr; here the result is the -t duration in the trim
     * command.
     */
    private static String formatLongToTimeStr1(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        return (getTwoLength(hour) + ":" + getTwoLength(minute) + ":" + getTwoLength(second));
    }

    /**
     * Pads to at least two digits: 7 becomes "07", 12 stays "12", and 100 stays "100".
     */
    private static String getTwoLength(final int data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looks the container up itself in case it is asked for before initview has run.
        if (lin20 == null) {
            lin20 = findViewById(R.id.lin20);
        }
        return lin20;
    }

    @Override
    protected boolean shouldAutoPresentInterstitialAd() {
        return false;
    }

    @Override
    protected boolean shouldShowInterstitialAdWhenApplicationEnterForeground() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows an already-loaded banner right away; otherwise it loads one, and onAdLoaded then
        // shows it.
        if (getBannerView().isReady()) {
            showBannerLayout();
        } else {
            getBannerView().loadAd();
        }
    }

    @Override
    public void onAdLoaded(BannerViewAdapter adapter) {
        super.onAdLoaded(adapter);
        showBannerLayout();
    }

    @Override
    public void onAdFailedToLoad(BannerViewAdapter adapter, int errorCode) {
        super.onAdFailedToLoad(adapter, errorCode);
        // A failed load is retried immediately with no delay or retry limit.
        getBannerView().loadAd();
    }

    private void showBannerLayout() {
        ViewGroup mAdContainer = getBannerViewContainer();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Expanding the container to full width with wrap-content height is what makes the loaded
        // banner visible.
        lin20.setLayoutParams(params);
    }
}
