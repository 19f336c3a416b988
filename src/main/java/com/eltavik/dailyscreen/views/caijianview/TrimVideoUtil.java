package com.eltavik.dailyscreen.views.caijianview;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.eltavik.dailyscreen.caijianview.OnTrimVideoListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;

/**
 * Trims a video with FFmpeg, and takes the thumbnails of the strip.
 */
public class TrimVideoUtil {

    private static final String TAG = "TrimVideoUtil";
    public static final int THUMB_COUNT = 10;

    /**
     * Cuts startMs..endMs of src into outDir/trimmedVideo_<time>.mp4 without re-encoding. On
     * success the listener hears the 7-argument finish: the new file's uri, the two states it was
     * given, src, the new path, its name and the cut length in ms. A failed cut removes its file.
     */
    public static void trimVideo(Context context, final String src, String outDir, long startMs, long endMs,
                                 final OnTrimVideoListener listener, final int rotateState, final int saveState) {
        new File(outDir).mkdirs();
        final String outName = "trimmedVideo_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        final String outPath = outDir + File.separator + outName;
        final long length = endMs - startMs;
        String[] cmd = {"-y", "-ss", String.valueOf(startMs / 1000.0), "-t", String.valueOf(length / 1000.0),
                "-accurate_seek", "-i", src, "-codec", "copy", "-avoid_negative_ts", "1", outPath};
        try {
            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    listener.onStartTrim();
                }

                @Override
                public void onSuccess(String message) {
                    listener.onFinishTrim(Uri.fromFile(new File(outPath)), rotateState, saveState, src, outPath, outName, String.valueOf(length));
                }

                @Override
                public void onFailure(String message) {
                    Log.e(TAG, message);
                    new File(outPath).delete();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "trimVideo", e);
        }
    }

    /**
     * Takes THUMB_COUNT frames spread over the video in a background task (id ""), and hands the
     * list and the gap between frames in ms to the callback. A frame that cannot be read is null.
     */
    public static void backgroundShootVideoThumb(final Context context, final Uri videoUri,
                                                 final SingleCallback<ArrayList<Bitmap>, Integer> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, videoUri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long duration = time == null ? 0 : Long.parseLong(time);
                    int interval = (int) (duration / THUMB_COUNT);
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();
                    for (int i = 0; i < THUMB_COUNT && !isCancelled(); i++) {
                        bitmaps.add(retriever.getFrameAtTime((long) interval * i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                    }
                    if (!isCancelled()) {
                        callback.onSingleCallback(bitmaps, interval);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "backgroundShootVideoThumb", e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
