package com.eltavik.dailyscreen.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.eltavik.dailyscreen.Constants;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;

import java.io.File;

/**
 * Records the screen into an mp4: the MediaProjection the user consented to mirrors the screen
 * into a virtual display whose surface is the MediaRecorder's input. The settings come from the
 * Settings tab: "luyin" (audio), "bitRate" (Mbps, 0 or less: auto) and "fpsRate" (0 or less: auto).
 */
public class ScreenCapture {

    private static final String TAG = "ScreenCapture";

    /**
     * The frame rate when "fpsRate" is 0 or less.
     */
    public static final int AUTO_FPS = 30;

    private final Context context;
    private String recordDir;
    private String recordName;

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean recording;

    private long startTime;
    private long stopTime;
    private long pauseStart;
    private long pausedTotal;

    private ScreenCapture(Context context) {
        this.context = context;
    }

    public static ScreenCapture newInstance(Context context) {
        return new ScreenCapture(context);
    }

    public void setRecordPath(String dir, String name) {
        recordDir = dir;
        recordName = name;
    }

    /**
     * The bit rate in bit/s: the chosen Mbps, or when 0 or less the quality ("definition" in
     * "config", 3 when unset) times the screen's pixels, as the Settings tab estimates it.
     */
    public static int bitRate(Context context, float mbps) {
        if (mbps > 0) {
            return (int) (mbps * 1024 * 1024);
        }
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return config.getInt(Constants.RECORD_SHARPNESS_SP, 3) * ScreenSizeUtils.screenWidth * ScreenSizeUtils.screenHeight;
    }

    public static int frameRate(int fps) {
        return fps > 0 ? fps : AUTO_FPS;
    }

    /**
     * The video size for the orientation: portrait is narrow and tall, landscape wide and low.
     */
    public static int[] videoSize(boolean isVertical) {
        int shortSide = Math.min(ScreenSizeUtils.screenWidth, ScreenSizeUtils.screenHeight);
        int longSide = Math.max(ScreenSizeUtils.screenWidth, ScreenSizeUtils.screenHeight);
        return isVertical ? new int[]{shortSide, longSide} : new int[]{longSide, shortSide};
    }

    /**
     * Takes the consent's result and starts recording. When the result holds no projection, or
     * the recorder cannot start, nothing records and isRecording() stays false.
     */
    public void setResultAndRecord(int code, Intent data, boolean isVertical) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (code == Activity.RESULT_OK && data != null) {
            mediaProjection = manager.getMediaProjection(code, data);
        }
        if (mediaProjection == null) {
            Log.e(TAG, "no screen capture for result " + code);
            ZhugeIoEvent.getInstance().startEvent("29");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(HomeTabPager.SETTINGS_FILE, Context.MODE_PRIVATE);
        boolean audio = settings.getBoolean("luyin", true)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        int[] size = videoSize(isVertical);
        try {
            mediaRecorder = new MediaRecorder();
            if (audio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(new File(recordDir, recordName).getPath());
            mediaRecorder.setVideoSize(size[0], size[1]);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncodingBitRate(bitRate(context, settings.getFloat("bitRate", -1F)));
            mediaRecorder.setVideoFrameRate(frameRate(settings.getInt("fpsRate", -1)));
            mediaRecorder.prepare();
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    Log.i(TAG, "screen capture ended by the system");
                }
            }, new Handler(Looper.getMainLooper()));
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG, size[0], size[1],
                    context.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "recording init failed", e);
            ZhugeIoEvent.getInstance().startEvent("29");
            release();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void pauseRecord() {
        if (recording && pauseStart == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
            pauseStart = SystemClock.elapsedRealtime();
        }
    }

    public void resumeRecord() {
        if (recording && pauseStart != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.resume();
            pausedTotal += SystemClock.elapsedRealtime() - pauseStart;
            pauseStart = 0;
        }
    }

    /**
     * The recorded time in ms, pauses left out.
     */
    public long getDuration() {
        if (startTime == 0) {
            return 0;
        }
        long end = recording ? SystemClock.elapsedRealtime() : stopTime;
        long paused = pausedTotal + (pauseStart != 0 ? end - pauseStart : 0);
        return end - startTime - paused;
    }

    /**
     * Ends the file and releases the recorder, the display and the projection.
     */
    public void recordStop() {
        if (recording) {
            stopTime = SystemClock.elapsedRealtime();
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no frame reached the recorder; the file is then unusable.
                Log.e(TAG, "stop failed", e);
            }
        }
        release();
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
