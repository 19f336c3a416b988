package com.eltavik.dailyscreen.record;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.eltavik.dailyscreen.MainActivity;
import com.eltavik.dailyscreen.utils.FileUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressWarnings("all")
public class RecordService extends Service
{
    public static final String TAG = "RecordService";
    private String filePath ;
    private String fileName;

    /**
     * Static, so onDestroy stops whichever capture the latest init created.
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
        // The system will not restart this service after killing it, so init never receives a null
        // intent. Init reads every setting from the intent's extras.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    void init(Intent intent){

        // -1 is used when the caller sent no result code, and it is passed on to ScreenCapture
        // unchanged.
        int resCode = intent.getIntExtra("code", -1);
        Intent resIntent = intent.getParcelableExtra("data");
        boolean isVertical = intent.getBooleanExtra("isVerticalRecord",true);//获取是否是竖屏录制

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        java.util.Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String curTime = formatter.format(curDate);

        String videoQuality = "HD";
        Log.i(TAG, "Create MediaRecorder");
        // The name follows the pattern HDyyyyMMdd_HHmmss.mp4, so two recordings started in the
        // same second get the same name.
        fileName = videoQuality + curTime + ".mp4";
        filePath = FileUtil.getAppDir(getApplicationContext()) + File.separator;
        //获取ScreenCapture实例
        mScreenCapture = ScreenCapture.newInstance(getApplicationContext());
        //设置视频保存的路径
        mScreenCapture.setRecordPath(filePath,fileName);
        mScreenCapture.setResultAndRecord(resCode,resIntent,isVertical);
    }

    void sendRecordStopMsg(){
        // These fields are only set by init, so nothing is broadcast if the service is destroyed
        // before any start command.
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
            // Recording is stopped before the path is broadcast, so receivers only get the path
            // once capture has stopped.
            mScreenCapture.recordStop();
        }
        sendRecordStopMsg();
        super.onDestroy();
    }
}
