/*
 * Runs a screen recording as a started service. onStartCommand passes the projection result code,
 * the data intent and the orientation flag from its intent to a new ScreenCapture, which writes an
 * HD-prefixed, timestamped mp4 into the app directory. Recording state lives in static fields, so
 * pauseRecord, resumeRecord and getRecordTime work from other classes without binding; onBind
 * returns null. While the service lives, a main-thread tick shows the elapsed time in the floating
 * window. onDestroy stops the capture, hands the finished file to ServiceUtils and broadcasts its
 * path on MainActivity's action.
 */
package com.eltavik.dailyscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.record.ScreenCapture;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ToastUtils;
import com.eltavik.dailyscreen.xuanfuchuang.MyWindowManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("all")
public class ScreenRecordService extends Service
{
    public static final String TAG = "RecordService";

    /**
     * The state of the recording: START while frames are written, PAUSE while paused (API 24 and
     * up), STOP when no recording runs.
     */
    public enum MediaType {
        START, PAUSE, STOP
    }

    /**
     * Static so the static pause and resume methods and other classes can read it; init and
     * onDestroy reset it for each run.
     */
    public static MediaType mediaType = MediaType.STOP;

    /**
     * Ticks once a second while the service lives, showing the recorded time in the small window.
     */
    private final Handler timeHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            if (mScreenCapture != null && MyWindowManager.smallWindow != null) {
                MyWindowManager.smallWindow.tv_time.setText(TimeUtil.minisec2time(mScreenCapture.getDuration()));
            }
            // Reschedules itself every 1000 ms until onDestroy removes it; a null small window
            // only skips that tick's text update.
            timeHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Set in init before capture starts, then read in onDestroy and sendRecordStopMsg to name the
     * finished file.
     */
    private String filePath ;
    private String fileName;

    /**
     * Static and shared with the static control methods; it is null before init and after
     * onDestroy, which the null checks there rely on.
     */
    private static ScreenCapture mScreenCapture;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        init(intent);
        // The service does not restart after being killed, which matters because init needs the
        // projection extras from the original intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    void init(Intent intent){

        // -1 is the fallback when the caller sent no result code; the capture receives it
        // unchanged.
        int resCode = intent.getIntExtra("code", -1);
        Intent resIntent = intent.getParcelableExtra("data");
        boolean isVertical = intent.getBooleanExtra("isVerticalRecord",true);//获取是否是竖屏录制

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String curTime = formatter.format(curDate);

        String videoQuality = "HD";
        Log.i(TAG, "Create MediaRecorder");
        // For example, a start at 14:05:09 on a day in March gives a name like
        // "HD20240301_140509.mp4", so runs started in different seconds get distinct files.
        fileName = videoQuality + curTime + ".mp4";
        filePath = FileUtil.getAppDir(getApplicationContext()) + File.separator;
        //获取ScreenCapture实例
        mScreenCapture = ScreenCapture.newInstance(getApplicationContext());
        //设置视频保存的路径
        mScreenCapture.setRecordPath(filePath,fileName);
        mScreenCapture.setResultAndRecord(resCode,resIntent,isVertical);
        // Whether capture actually started decides the path: either mark START and begin ticking,
        // or undo the start flag, notify and stop.
        if (mScreenCapture.isRecording()) {
            mediaType = MediaType.START;
            // Removes any queued tick first so a repeated start command cannot leave two ticks
            // running at once.
            timeHandler.removeCallbacks(timeTick);
            timeHandler.post(timeTick);
        } else {
            mediaType = MediaType.STOP;
            HomeTabPager.isStartRecord = false;
            ToastUtils.showToast(this, "录制初始化失败");
            EventBus.getDefault().post(new MessageEvent("stopServiceReceiver"));
            // stopSelf leads to onDestroy, which still runs sendRecordStopMsg because fileName and
            // filePath were already set above.
            stopSelf();
        }
    }

    /**
     * Pauses the recording; only a running recording on API 24 and up pauses.
     */
    public static boolean pauseRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mediaType == MediaType.START && mScreenCapture != null) {
            mScreenCapture.pauseRecord();
            mediaType = MediaType.PAUSE;
            return true;
        }
        return false;
    }

    /**
     * Resumes a paused recording.
     */
    public static boolean resumeRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mediaType == MediaType.PAUSE && mScreenCapture != null) {
            mScreenCapture.resumeRecord();
            mediaType = MediaType.START;
            return true;
        }
        return false;
    }

    /**
     * The recorded time in ms, pauses left out; 0 when nothing records.
     */
    public static long getRecordTime() {
        return mScreenCapture == null || mediaType == MediaType.STOP ? 0 : mScreenCapture.getDuration();
    }

    /**
     * Broadcasts the full path and the bare file name whenever init has set both fields, including
     * after a failed start.
     */
    void sendRecordStopMsg(){
        if(fileName != null && filePath != null){
            Intent intent = new Intent();
            intent.setAction(MainActivity.videppathaction);
            Bundle bun = new Bundle();
            bun.putString("path",filePath + fileName);
            bun.putString("filename",fileName);
            intent.putExtras(bun);
            sendBroadcast(intent);
        }
    }
    @Override
    public void onDestroy()
    {
        if (mScreenCapture != null)
        {
            // Read before recordStop, since afterwards the capture would no longer report
            // recording; only a recording that really ran is published.
            boolean recorded = mScreenCapture.isRecording();
            mScreenCapture.recordStop();
            if (recorded) {
                // My videos takes the finished file from here: path, name and duration in ms.
                ServiceUtils.fileStrs = new String[]{filePath + fileName, fileName, String.valueOf(mScreenCapture.getDuration())};
                // Set after fileStrs so that a reader that sees isFinish also finds the file data
                // already in place.
                ServiceUtils.isFinish = true;
            }
            mScreenCapture = null;
        }
        timeHandler.removeCallbacks(timeTick);
        mediaType = MediaType.STOP;
        sendRecordStopMsg();
        super.onDestroy();
    }
}
