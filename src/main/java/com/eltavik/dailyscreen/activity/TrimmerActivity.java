/*
 * Trims a video passed in the "fileUrl" extra with VideoTrimmerView, records the trimmed clip as a
 * VideolistBean, and can rotate it with FFmpeg. onCreate reads the source duration in whole
 * seconds into the static ALLDuration, which caps the trimmer and also serves as the denominator
 * for FFmpeg progress. When the view calls onFinishTrim, the clip is saved and the activity then
 * finishes, deletes the source, or runs an FFmpeg transpose through xuanzhuan. On success, that
 * FFmpeg handler swaps the trimmed clip's record for the rotated one. formatTurnSecond and
 * zhuanhuanbaifenbi turn FFmpeg's "time=" log lines into a percentage on the progress dialog.
 */
package com.eltavik.dailyscreen.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.caijianview.OnTrimVideoListener;
import com.eltavik.dailyscreen.caijianview.VideoTrimmerView;
import com.eltavik.dailyscreen.bean.VideolistBean;

import iknow.android.utils.BaseUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener {
    private VideoTrimmerView trimmerView;
    /**
     * Static and public, so it is shared by every instance and overwritten by each onCreate; the
     * value is whole seconds.
     */
    public static int ALLDuration = 0;
    private int videoid;
    private ProgressDialog progressDialog;
    private int jianjiid;
    /**
     * Set in xuanzhuan before FFmpeg starts and read back in onSuccess to record the rotated file.
     */
    private String xuanzhuanpath;
    private String xuanzhuanname;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_trimmer);

        trimmerView = (VideoTrimmerView) findViewById(R.id.trimmer_view);
        String path = getIntent().getStringExtra("fileUrl");
        videoid = getIntent().getIntExtra("videoid",0);
        BaseUtils.init(this);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);

        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
        try { mmr.release(); } catch (java.io.IOException ignored) { } // release() throws from API 29 on
        // Milliseconds are truncated to seconds; for example, "125400" becomes 125, and missing
        // metadata gives 0.
        ALLDuration = duration == null ? 0 : (int) (Long.valueOf(duration) / 1000);


        if (trimmerView != null) {
            trimmerView.setMaxDuration(ALLDuration);
            trimmerView.setOnTrimVideoListener(this);
            trimmerView.setVideoURI(Uri.parse(path));
            trimmerView.setVideoid(videoid);
        }

        // Created hidden; the FFmpeg onStart callback shows it and onFinish dismisses it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setTitle(null);
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.onPause();
        // Flags the view to restore its state when the activity comes back.
        trimmerView.setRestoreState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trimmerView.destroy();
    }

    @Override
    public void onStartTrim() {
        Log.d("onStartTrim", "onStartTrim");
    }


    @Override
    public void onFinishTrim(Uri uri, int xuanzhuansate, int savestate, String yuanshipinpath, String jianjishipinpath ,String jianjiname) {
        Log.d("onFinishTrim", "onFinishTrim");
        VideolistBean jianjibean = new VideolistBean();
        jianjibean.setFilepath(jianjishipinpath);
        // The record keeps the name without its ".mp4" suffix.
        jianjibean.setFilename(jianjiname.replace(".mp4",""));
        jianjibean.save();
        if (savestate == 0 && xuanzhuansate==0) {//如果用行保留原视频时，直接返回上一个界面，不删除原来视频
            finish();
        } else {
            // Reached when the source should be deleted or the clip rotated; xuanzhuan handles
            // both cases.
            xuanzhuan(yuanshipinpath, jianjishipinpath, xuanzhuansate, savestate);

        }
    }

    @Override
    public void onCancel() {
        trimmerView.destroy();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private void xuanzhuan(String yuanshipinpath, String jianjishipinpath, int xuanzhuansate, int savestate) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        String path = Environment.getExternalStorageDirectory() + "/DailyScreen/";
        String outputName = "旋转视频" + timeStamp + ".mp4";
        String outpath = path + outputName;//获取要保存的文件地址
        String cmd = "";
        xuanzhuanpath = outpath;
        xuanzhuanname = outputName.replace(".mp4","");
        // Deleting without rotating finishes right away, but only when the source file exists.
        if (savestate == 1 && xuanzhuansate==0) {
            File file = new File(yuanshipinpath);//删除原视频
            if (file.exists()) {
                file.delete();
                finish();
                return;
            }
        }

        // FFmpeg transpose=2 rotates counter-clockwise and transpose=1 rotates clockwise.
        if (xuanzhuansate == 1) {//向左旋转
            cmd = "-i " + jianjishipinpath + " -strict experimental -vf transpose=2 " + outpath;
        }
        if (xuanzhuansate == 2) {//向右旋转
            cmd = "-i " + jianjishipinpath + " -strict experimental -vf transpose=1 " + outpath;
        }
        // The command is split on single spaces into arguments, so neither path may contain a
        // space.
        String[] command = cmd.split(" ");
        try {

            // FFmpeg runs one command at a time; if another is running, the exception is only
            // printed and no rotation happens.
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", s.toString());
                    progressDialog.dismiss();
                    Toast.makeText(TrimmerActivity.this, getResources().getString(R.string.hechengshibai), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onProgress(String message) {
                    try {
                        // A malformed progress line makes parsing throw, and the dialog falls back
                        // to a generic wait message.
                        zhuanhuanbaifenbi(message);
                    } catch (Exception e) {
                        progressDialog.setMessage(getResources().getString(R.string.qingdengdai));
                    }
                }

                @Override
                public void onSuccess(String s) {
                    // The rotated file replaces the trimmed clip: its record is saved, while the
                    // trimmed file and its record are deleted. The source is removed only when
                    // savestate is 1.
                    VideolistBean xuanzhuan =  new VideolistBean();
                    xuanzhuan.setFilepath(xuanzhuanpath);
                    xuanzhuan.setFilename(xuanzhuanname);
                    xuanzhuan.save();
                    File file = new File(jianjishipinpath);//删除剪辑视频
                    if (file.exists())
                        file.delete();
                    VideolistBean.deleteByPath(jianjishipinpath);

                    if (savestate == 1) {//不保留原视频时，删除原来视频
                        File file1 = new File(yuanshipinpath);
                        file1.delete();
                    }
                    Toast.makeText(TrimmerActivity.this, getResources().getString(R.string.xuanzhuanjianjichenggong), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    // Called after either success or failure, so the dialog is always dismissed.
                    progressDialog.dismiss();
                    Log.i("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取动态获得的信息 求出百分比
     */
    private void zhuanhuanbaifenbi(String message) {
        // For example, "time=00:01:05.32" gives "00:01:05", which is 65 s. With ALLDuration 130
        // the fraction is 0.5, whose text "0.5" is short enough to print as "50.0%". Longer
        // fractions are shown as the first five characters of the percentage.
        if (!message.contains("time=")) {
            progressDialog.setMessage(getResources().getString(R.string.zhengzaihechengzhong));
        } else {
            String time = message.split("time=")[1].substring(0, 8);
            long second = formatTurnSecond(time);
            double fraction = (double) second / (double) ALLDuration;
            String baifenbi = String.valueOf(fraction);
            if (baifenbi.length() > 5) {
                baifenbi = String.valueOf(100 * fraction).substring(0, 5);
            } else {
                baifenbi = String.valueOf(100 * fraction);
            }
            progressDialog.setMessage(getResources().getString(R.string.hechengzhong) + baifenbi + "%");
        }
    }

    /**
     * 将 *:*:*的格式转化为秒
     */
    public long formatTurnSecond(String time) {
        // Expects "hh:mm:ss" with two colons; for example, "01:02:03" gives 3600 + 120 + 3 = 3723.
        // A missing colon or non-digit field throws.
        int index1 = time.indexOf(":");
        int index2 = time.indexOf(":", index1 + 1);
        int hh = Integer.parseInt(time.substring(0, index1));
        int mi = Integer.parseInt(time.substring(index1 + 1, index2));
        int ss = Integer.parseInt(time.substring(index2 + 1));
        return hh * 60 * 60 + mi * 60 + ss;
    }
}
