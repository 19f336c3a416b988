/*
 * Lets the user record a voice track while a video plays, then trims that recording to the video's
 * length with FFmpeg, converts it to MP3 and mixes it into the video with EpEditor.music, saving
 * the result as a VideolistBean row. The startluyin button starts recording and video playback
 * from zero. Recording stops either through the stop dialog or when the video completes, and
 * huoqushichang then keeps the WAV only if it is at least as long as the video. btn_hecheng runs
 * chuliyinpin, jiequyinpin, yinpinzhuanhuan, creatoutpath and beginhecheng in a chain, each
 * started from the previous step's success callback. A Timer and the main-thread handler share the
 * players and views: the timer posts a progress message every 10 ms, the merge callbacks also post
 * through the handler, and onDestroy clears the handler, cancels the timer and releases both
 * players.
 */
package com.eltavik.dailyscreen.subtitles;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.Luyinutil;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class AddSoundrecordingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout root_return;
    private SurfaceView surfaceview;
    private TextView tv_begintime;
    private SeekBar video_seekbar;
    private SurfaceHolder surholder;
    private TextView tv_alltime;
    private SeekBar numberprogressbar;
    private String path; //视频路径
    /**
     * True only after the completion path has stopped a recording, and false from the moment a new
     * recording starts; btn_hecheng shows a toast instead of merging while it is false.
     */
    private boolean ishecheng;
    private Button startluyin;
    /**
     * The handler matches this value as the literal 110, so the two must stay equal.
     */
    public static int progressWhat = 110;
    private boolean isplay = true;
    /**
     * Trimmed recording built by chuliyinpin; it is the input of yinpinzhuanhuan and is deleted by
     * bendisave once the database row is saved.
     */
    private String outmusicpath; // 本地输出路径
    /**
     * Set by creatoutpath to the output file's name without directory or ".mp4", and stored in the
     * VideolistBean.
     */
    private String filename; //数据库文件名字
    private String outpath; //最终输出路径
    private Luyinutil mAudioUtil;
    /**
     * Length of the accepted recording in milliseconds, read from lupinMediaPlayer in
     * huoqushichang.
     */
    private int yinpintime;
    /**
     * The WAV produced by Luyinutil, taken from mAudioUtil.wavFile each time a recording stops.
     */
    private File luyinfile;
    /**
     * MP3 written by yinpinzhuanhuan and passed to beginhecheng as the audio to mix in.
     */
    private String zhuanyinpinpath;
    /**
     * True while idle, false while recording; it decides whether startluyin starts a recording or
     * opens the stop dialog.
     */
    private Boolean isluyin = true;
    private ImageView iv_first;
    private TextView btn_hecheng;
    /**
     * These three codes are matched by the handler as the literals 120, 130 and 140.
     */
    public int saveWhat = 120 ;
    public int failureWhat = 130;
    public int mergingWhat = 140;

    private AlertDialog savedialog;
    private AlertDialog tishidialog;
    private AlertDialog stopdialog;
    private Button btn_xiaoguoyulian;
    /**
     * Plays the recorded WAV for the preview button; huoqushichang releases any previous instance
     * before creating a new one.
     */
    private MediaPlayer lupinMediaPlayer;
    private MediaPlayer videomediaPlayer;
    /**
     * The still frame in iv_first covers the SurfaceView until the first recording starts, and
     * this flag makes that swap happen only once.
     */
    private boolean istupianfirst = true; //是否是第一张图
    /**
     * Filled in surfaceCreated and swapped in landscape, so changeVideoSize can compare the video
     * against the view's real sides.
     */
    private int surfaceHeight;
    private int surfaceWidth;
    private LinearLayout lin20;

    //视频进度条
    Timer timer = new Timer();
    /**
     * Runs on the Timer thread every 10 ms. It only posts progressWhat to handler, so the seek
     * bars and time label are updated on the main thread. onDestroy sets handler to null, so it is
     * read once and skipped when gone, as in the merge callbacks.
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

    //处理音频
    private ProgressDialog yinpindialog;

    //背景合成
    private ProgressDialog beijingmusicdialog;

    //音频转换进度条
    private ProgressDialog yinpinzhuanhuandialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addsoundrecordingactivity);
        // The launching Intent must carry a "url" extra holding the video path; the first frame
        // and the player both read it.
        path = getIntent().getExtras().getString("url");
        mAudioUtil = Luyinutil.getInstance();
        //初始化处理音频弹窗
        yinpindialog = new ProgressDialog(this);
        yinpindialog.setMessage(getResources().getString(R.string.zhengzaichuliyinpin));
        yinpindialog.setCanceledOnTouchOutside(false);
        //初始化背景音乐合成弹窗
        beijingmusicdialog = new ProgressDialog(this);
        beijingmusicdialog.setMessage(getResources().getString(R.string.zhengzaihechengbeijingyinyue));
        beijingmusicdialog.setCanceledOnTouchOutside(false);
        //初始化音频转换进度条
        yinpinzhuanhuandialog = new ProgressDialog(this);
        yinpinzhuanhuandialog.setMessage(getResources().getString(R.string.zhuanhuanyinpin));
        yinpinzhuanhuandialog.setCanceledOnTouchOutside(false);
        // initview must run first: it assigns surfaceview and iv_first, which initvideoview and
        // tupianxianshi use.
        initview();
        initvideoview();
    }

    private void initview() {
        root_return = (RelativeLayout) findViewById(R.id.root_return);
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        tv_begintime = (TextView) findViewById(R.id.tv_begintime);
        video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
        tv_alltime = (TextView) findViewById(R.id.tv_alltime);
        btn_hecheng = (TextView) findViewById(R.id.btn_hecheng);
        numberprogressbar = (SeekBar) findViewById(R.id.numberprogressbar);
        startluyin = (Button) findViewById(R.id.startluyin);
        btn_xiaoguoyulian = (Button) findViewById(R.id.btn_xiaoguoyulian);
        iv_first = (ImageView) findViewById(R.id.iv_first);

        tupianxianshi();

        root_return.setOnClickListener(this);
        btn_hecheng.setOnClickListener(this);
        startluyin.setOnClickListener(this);
        btn_xiaoguoyulian.setOnClickListener(this);
        btn_xiaoguoyulian.setOnClickListener(this);
    }

    /**
     * Puts a still frame of the video into iv_first so something is shown before playback starts.
     */
    private void tupianxianshi(){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        iv_first.setImageBitmap(bitmap);
    }

        /**
         * Prepares the video player synchronously with path, then waits for the surface before
         * attaching the display.
         */
        private void initvideoview() {
        surholder = surfaceview.getHolder();
        videomediaPlayer = new MediaPlayer();
        try {
            videomediaPlayer.setDataSource(path);
            videomediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //为surfaceview获取canvers添加回调
        surholder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                videomediaPlayer.setDisplay(surholder);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    surfaceWidth = surfaceview.getWidth();
                    surfaceHeight = surfaceview.getHeight();
                } else {
                    // In landscape width and height are stored swapped; changeVideoSize swaps them
                    // back in its landscape branch.
                    surfaceWidth = surfaceview.getHeight();
                    surfaceHeight = surfaceview.getWidth();
                }
                //使视频充满容器
                changeVideoSize();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // Both bars get the duration in milliseconds as their maximum, so the handler can feed
        // them raw player positions.
        videomediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //开始进度条
                timer.schedule(task, 0, 10);
                video_seekbar.setMax(videomediaPlayer.getDuration());
                // Multiplying by 1l widens the int duration to long so it can be boxed into
                // formatLongToTimeStr's Long parameter.
                tv_alltime.setText(formatLongToTimeStr(videomediaPlayer.getDuration() * 1l));
                isplay = true;
                //设置录音进度条
                numberprogressbar.setMax(videomediaPlayer.getDuration());
            }
        });
        videomediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                videomediaPlayer.seekTo(0);
                isplay = true;
                // A preview that plays to the end has no recording to stop.
                if (isluyin) {
                    return;
                }
                // After an 800 ms delay on the main thread this runs the same stop steps as the
                // stop dialog's confirm button, and also enables merging and switches btn_hecheng
                // to the enabled background.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAudioUtil.stopRecord(); //停止录音
                        mAudioUtil.convertWavFile();//生成可播放的文件
                        isluyin = true;

                        // Must follow convertWavFile, because huoqushichang reads the WAV that
                        // call produces.
                        huoqushichang();

                        startluyin.setText(getResources().getString(R.string.kaishiluyin));
                        //提示可以合成
                        ishecheng = true;
                        btn_hecheng.setTextColor(getResources().getColor(R.color.white));
                        btn_hecheng.setBackground(getResources().getDrawable(R.mipmap.image01));
                    }
                }, 800);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_return:
                finish();
                break;
            case R.id.startluyin:  //开始录音
                // isluyin true means idle, so this branch starts a recording; otherwise the user
                // is asked to confirm stopping.
                if (isluyin){
                    //开始录音
                    if (istupianfirst){
                        iv_first.setVisibility(View.INVISIBLE);
                        surfaceview.setVisibility(View.VISIBLE);
                        istupianfirst = false;
                    }
                    // Recording is started before the video is rewound and played, so the
                    // recording spans the whole video from its first frame.
                    mAudioUtil.startRecord();
                    mAudioUtil.recordData();
                    isluyin = false;
                    videomediaPlayer.seekTo(0);
                    videomediaPlayer.start();
                    isplay = false;
                    startluyin.setText(getResources().getString(R.string.tingzhiluyin));
                    // The preview is hidden while recording; only huoqushichang makes it visible
                    // again, and only for an accepted recording.
                    btn_xiaoguoyulian.setVisibility(View.GONE);

                    // 设置合成不可用
                    btn_hecheng.setTextColor(getResources().getColor(R.color.white));
                    btn_hecheng.setBackground(getResources().getDrawable(R.mipmap.image02));

                    ishecheng = false;
                }else {
                    //询问是否停止录音
                    creatstopdialog();
                }
                break;
            case R.id.btn_xiaoguoyulian:
                // Both players are rewound and started together so the voice lines up with the
                // video; lupinMediaPlayer exists here because the button is only shown after
                // huoqushichang created it.
                lupinMediaPlayer.seekTo(0);
                videomediaPlayer.seekTo(0);
                lupinMediaPlayer.start();
                videomediaPlayer.start();
                break;
            case R.id.btn_hecheng:
                if (ishecheng){
                    //合成
                    int videoDuration = videomediaPlayer.getDuration();
                    int recordingDuration = lupinMediaPlayer.getDuration();
                    // A recording shorter than the video does nothing here; huoqushichang has
                    // already asked the user to record again and deleted the file.
                    if (recordingDuration >= videoDuration){
                        //合成
                        chuliyinpin();
                    }
                }else {
                    Toast.makeText(this,getResources().getString(R.string.kaishihechengqianluzhi),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 处理音频
     */
    private void chuliyinpin() { //音频截取
        // The output keeps the recording's last four characters as its suffix, for example ".wav",
        // because -acodec copy keeps the codec. The arguments are joined with '*' and split back,
        // so no path may contain '*'. The cut length is the video duration rounded down to whole
        // seconds, for example 75500 ms gives "00:01:15".
        String luyinpath = luyinfile.getAbsolutePath(); //原始录音路径
        String jiequtime = formatLongToTimeStr1(videomediaPlayer.getDuration() * 1l);  //截取到视频的时长
        String houzhui = luyinpath.substring(luyinpath.length() - 4, luyinpath.length());
        String basePath = FileUtil.getDiskCacheDir(this, "audio") + System.currentTimeMillis();
        outmusicpath = basePath + houzhui;
        String command = "-i*"+luyinpath+"*-vn*-acodec*copy*-ss*00:00:00*-t*"+jiequtime+"*"+outmusicpath;
        String[] cmd = command.split("\\*");
        jiequyinpin(cmd);
    }

    /**
     * Runs the trim command. onStart shows the dialog, onSuccess chains into yinpinzhuanhuan, and
     * onFailure dismisses the dialog and shows a toast. If FFmpeg is already running a command,
     * the exception is only printed and nothing is shown.
     */
    private void jiequyinpin(String[] command) {
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", s.toString());
                    yinpindialog.dismiss();
                    Toast.makeText(AddSoundrecordingActivity.this, "失败了哦", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess(String s) {
                    //音频处理结束
                    yinpindialog.dismiss();
                    yinpinzhuanhuandialog.show();
                    yinpinzhuanhuan();
                }
                @Override
                public void onStart() {
                    //音频处理开始
                    yinpindialog.show();
                }
                @Override
                public void onFinish() {
                    Log.i("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音频转换为MP3
     */
    private void yinpinzhuanhuan() {
        // Converts the trimmed audio to MP3 with libmp3lame. -y lets FFmpeg overwrite an existing
        // file, progress lines go to zhuanhuanbaifenbi, and success moves on to creatoutpath.
        String[] cmd;
        String basePath = FileUtil.getDiskCacheDir(this, "audio") + File.separator + System.currentTimeMillis();
        //转码后的音频文件名
        zhuanyinpinpath = basePath + ".mp3";
        String command = "-i*" + outmusicpath + "*-f*mp3*-acodec*libmp3lame*-y*" + zhuanyinpinpath;
        cmd = command.split("\\*");
        try {
            FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", s.toString());
                }
                @Override
                public void onSuccess(String s) {
                    yinpinzhuanhuandialog.dismiss();
                    creatoutpath();
                }

                @Override
                public void onProgress(String s) {
                    zhuanhuanbaifenbi(s);
                }

                @Override
                public void onStart() {
                }
                @Override
                public void onFinish() {
                    Log.i("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建输出文件路径
     */
    private void creatoutpath() { //指定输出路径名字
        // The yyyyMMdd_HHmmss stamp makes the name unique to the second. java.sql.Date is a
        // java.util.Date, so SimpleDateFormat accepts it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String curTime = formatter.format(curDate);
        String videoQuality = "录音视频";
        outpath = FileUtil.getDiskCacheDir(this, "temp")+ File.separator + videoQuality + curTime + ".mp4";
        filename = videoQuality + curTime;
        //开始合成
        beijingmusicdialog.show();
        beginhecheng(path,zhuanyinpinpath,outpath);
    }

    /**
     * 开始合成背景音乐
     */
    private void beginhecheng(String path ,String bendipath,String outpath){
        // Mixes the MP3 into the video with both volume factors at 1.0. Each callback only posts a
        // message, so all dialog and toast work runs in handleMessage. The handler is read into a
        // local and checked because onDestroy sets it to null.
        EpEditor.music(path,bendipath,outpath,1.0f,1.0f, new OnEditorListener() {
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

    /**
     * 保存提示alert框
     */
    private void savetishi() {
        // Both buttons dismiss the merge dialog and call bendisave; the confirm button also
        // finishes the activity, and bendisave finishes it whenever the output file exists.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.savetishidialog, null);
        TextView tv_queding = (TextView) view.findViewById(R.id.tv_queding);
        TextView tv_quxiao = (TextView) view.findViewById(R.id.tv_quxiao);
        //将dialog的布局设置给dialog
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
        Window window = savedialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        savedialog.show();
    }

    /**
     * 录音提示
     */
    private void creattishidialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.luyintishidialog, null);
        TextView tv_queding = (TextView) view.findViewById(R.id.tv_queding);
        //将dialog的布局设置给dialog
        builder.setView(view);
        // The confirm button's listener is empty.
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tishidialog = builder.create();
        Window window = tishidialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        tishidialog.show();
    }

    /**
     * 停止录音确认框
     */
    private void creatstopdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.stopdialog, null);
        TextView tv_queding = (TextView) view.findViewById(R.id.tv_queding);
        TextView tv_quxiao = (TextView) view.findViewById(R.id.tv_quxiao);
        //将dialog的布局设置给dialog
        builder.setView(view);
        // Stops recording, pauses the video and checks the new recording's length with
        // huoqushichang. Unlike the completion path, it leaves ishecheng and btn_hecheng as they
        // are.
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioUtil.stopRecord(); //停止录音
                mAudioUtil.convertWavFile();//生成可播放的文件
                isluyin = true;
                videomediaPlayer.pause();
                isplay = true;
                huoqushichang();
                startluyin.setText(getResources().getString(R.string.kaishiluyin));

                stopdialog.dismiss();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopdialog.dismiss();
            }
        });
        stopdialog = builder.create();
        Window window = stopdialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        stopdialog.show();
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared first and the timer cancelled, so late timer ticks and merge
        // callbacks find no handler and post nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        timer.cancel();
        super.onDestroy();
        // Players are stopped, released and set to null, which the handler's progress case checks
        // for.
        if (videomediaPlayer != null) {
            videomediaPlayer.stop();
            videomediaPlayer.release();
            videomediaPlayer = null;
        }
        if (lupinMediaPlayer != null){
            lupinMediaPlayer.stop();
            lupinMediaPlayer.release();
            lupinMediaPlayer = null;
        }
    }

    /**
     * Created during field initialisation on the main thread, so it runs on that thread's looper,
     * and all view updates from the timer and merge callbacks happen here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The case labels are the literal values of progressWhat, saveWhat, failureWhat and
                // mergingWhat (110, 120, 130, 140), so a change to any of those fields must be
                // mirrored here or its messages fall through unhandled.
                case 110:
                    // The player may already have been released and set to null by onDestroy.
                    if (videomediaPlayer != null) {
                        int dangqiantime = videomediaPlayer.getCurrentPosition();
                        tv_begintime.setText(formatLongToTimeStr(dangqiantime * 1l));
                        video_seekbar.setProgress(videomediaPlayer.getCurrentPosition());
                        numberprogressbar.setProgress(videomediaPlayer.getCurrentPosition());
                    }
                    break;
                case 120:
                    //删除缓存文件 获取缓存路径
                    bendisave();
                    break;
                case 130:
                    beijingmusicdialog.dismiss();
                    Toast.makeText(AddSoundrecordingActivity.this, getResources().getString(R.string.addshibai),Toast.LENGTH_SHORT).show();
                    break;
                case 140:
                    // 合成的进度条
                    float percent = (float) msg.obj *100;
                    String percentStr = String.valueOf(percent);
                    if (percentStr.length() > 5) {
                        percentStr = percentStr.substring(0,5);
                    }
                    beijingmusicdialog.setMessage(getResources().getString(R.string.hehengjinduwei)+percentStr+"%");
                    break;
            }
            // Returning false leaves the message unclaimed, so Handler's own handleMessage is also
            // called; it does nothing here.
            return false;
        }
    });

    /**
     * Loads the WAV into a fresh lupinMediaPlayer, prepared synchronously, and compares its length
     * with the video. For example, a 29800 ms recording against a 30000 ms video is rejected: the
     * video is rewound, a toast asks for a new recording, and the WAV and the PCM file are
     * deleted.
     */
    private void huoqushichang() {
        luyinfile = mAudioUtil.wavFile;
        if (lupinMediaPlayer != null) {
            lupinMediaPlayer.release();
        }
        lupinMediaPlayer = new MediaPlayer();
        try {
            lupinMediaPlayer.setDataSource(luyinfile.getAbsolutePath());
            lupinMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        yinpintime = lupinMediaPlayer.getDuration();
        if (yinpintime >= videomediaPlayer.getDuration()){
            btn_xiaoguoyulian.setVisibility(View.VISIBLE);
        }else {
            videomediaPlayer.seekTo(0);
            Toast.makeText(this,getResources().getString(R.string.chongxinluzhi),Toast.LENGTH_SHORT).show();
            if (luyinfile.exists()){
                luyinfile.delete();
            }
            if (mAudioUtil.pcmFile.exists()){
                mAudioUtil.pcmFile.delete();
            }
        }
    }

    /**
     * 保存到本地
     */
    private void bendisave(){
        //保存到本地
        File file = new File(outpath);
        // Nothing happens unless the merged file exists. The trimmed audio is deleted only after
        // the database save reports success. outpath is returned to the caller under "result_path"
        // with RESULT_OK.
        if (file.exists()) {
            VideolistBean videolistBean = new VideolistBean();
            videolistBean.setFilepath(outpath);
            videolistBean.setFilename(filename);
            videolistBean.save();
            //保存成功后删除截取的音频缓存
            if (videolistBean.isSaved()) {
                File file1 = new File(outmusicpath);
                if (file1.exists()) {
                    file1.delete();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("result_path",outpath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 判断文件是否存在,不存在创建
     */
    private void panduanwenjianjia(){
        // mkdir creates only the last directory level, so the storage root must already exist.
        File file = new File(Environment.getExternalStorageDirectory() + "/DailyMusic/");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Converts milliseconds to HH:MM:SS. For example, 3725000 gives 3725 s, which is 62 min 5 s
     * and then 1 h 2 min, so "01:02:05". intValue and integer division drop the fraction, so
     * anything under 1000 ms gives "00:00:00".
     */
    private static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        second = l.intValue() / 1000;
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
     * Produces exactly the same format as formatLongToTimeStr; chuliyinpin passes its result to
     * FFmpeg's -t option.
     */
    private static String formatLongToTimeStr1(Long l) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        second = l.intValue() / 1000;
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
     * Pads values below 10 with a leading zero; values of 100 or more keep all their digits.
     */
    private static String getTwoLength(final int data) {
        return data < 10 ? "0" + data : "" + data;
    }

    public void changeVideoSize() {
        int videoWidth = videomediaPlayer.getVideoWidth();
        // Scales the video by the larger of its two size ratios so it fits inside the surface with
        // its aspect kept. For example, a 1080x600 portrait surface and a 1920x1080 video give
        // ratios 1.78 and 1.8, so max is 1.8 and the view becomes 1067x600, centred. In landscape
        // the stored sides are swapped, so that branch still divides by the view's real width and
        // height.
        int videoHeight = videomediaPlayer.getVideoHeight();
        float max;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏模式下按视频宽度计算放大倍数
            max = Math.max((float) videoWidth / (float) surfaceWidth,(float) videoHeight / (float) surfaceHeight);
        }else{
            //横屏模式下按视频高度计算放大倍数
            max = Math.max(((float) videoWidth / (float) surfaceHeight), (float) videoHeight / (float) surfaceWidth);
        }
        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);
        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        relativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        surfaceview.setLayoutParams(relativeLayout);
    }

    /**
     * 转换音频百分比
     */
    private void zhuanhuanbaifenbi(String s){
        // Lines without "time=" only show a generic message. Otherwise the eight characters after
        // "time=" are read, for example "00:00:16" from "time=00:00:16.67", giving 16 s. Against a
        // 40500 ms video, integer division gives 40 s, so the fraction is 0.4 and "40.0" is shown.
        // The line must have at least eight characters after "time=".
        if (!s.contains("time=")) {
            yinpinzhuanhuandialog.setMessage(getResources().getString(R.string.zhengzaihechengzhong));
        } else {
            String finalduration = s.split("time=")[1].substring(0, 8);
            long time = formatTurnSecond(finalduration);
            // The division by 1000 is integer division, done before the value becomes a double.
            double videoSeconds = (videomediaPlayer.getDuration() / 1000);
            double baifenbi = time / videoSeconds;
            String bafen = String.valueOf(baifenbi * 100);
            if (bafen.length() >5){
                bafen = bafen.substring(0, 5);
            }else {
                bafen = String.valueOf(baifenbi * 100);
            }
            yinpinzhuanhuandialog.setMessage(getResources().getString(R.string.zhuanyinpin) + bafen + "%");
        }
    }

    /*
    * 时分秒转成秒
    * */
    public long formatTurnSecond(String time) {
        //00:00:16.67
        int index1 = time.indexOf(":");
        // Expects HH:MM:SS with integer fields, for example "00:01:05" gives 65. The caller passes
        // only the first eight characters, so the seconds field has no fraction.
        int index2 = time.indexOf(":", index1 + 1);
        int hh = Integer.parseInt(time.substring(0, index1));
        int mi = Integer.parseInt(time.substring(index1 + 1, index2));
        int ss = Integer.parseInt(time.substring(index2 + 1));
        return (hh * 60 * 60 + mi * 60 + ss);
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looks up lin20 lazily and caches it, so both the base class and showBannerLayout get the
        // same container.
        if (lin20 == null) {
            lin20 = (LinearLayout) findViewById(R.id.lin20);
        }
        return lin20;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the banner at once if it is already loaded; otherwise loading starts and
        // onAdLoaded shows it later.
        if (getBannerView().isReady()) {
            showBannerLayout();
        } else {
            getBannerView().loadAd();
        }
    }

    @Override
    public void onAdLoaded(BannerViewAdapter banner) {
        super.onAdLoaded(banner);
        // 广告加载完成并显示
        showBannerLayout();
    }

    @Override
    public void onAdFailedToLoad(BannerViewAdapter banner, int code) {
        super.onAdFailedToLoad(banner, code);
        // 广告加载失败，并开始重新加载广告
        getBannerView().loadAd();
    }

    private void showBannerLayout() {
        // Called for its side effect of assigning lin20 before lin20 is used below.
        getBannerViewContainer();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lin20.setLayoutParams(params);
    }

    @Override
    protected boolean shouldAutoPresentInterstitialAd() {
        return false;
    }

    @Override
    protected boolean shouldShowInterstitialAdWhenApplicationEnterForeground() {
        return false;
    }
}
