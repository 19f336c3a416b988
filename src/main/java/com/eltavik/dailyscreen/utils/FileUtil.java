package com.eltavik.dailyscreen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * The app's folders and its video files: save folder, caches, copies, renames and content URIs.
 */
public class FileUtil {

    public interface OnCompleteListener {
        void onComplete(String finalPath);

        void onFailure(String errMsg);
    }

    /**
     * The folder recordings and edited videos are saved in: external DCIM/Camera.
     */
    public static String getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getAppDir(Context context) {
        return getAppDir();
    }

    /**
     * A folder of the app's cache, on external storage when it is there.
     */
    public static String getDiskCacheDir(Context context, String name) {
        File dir = new File(FileUtils.getDiskCacheDir(context), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Copies a file into the save folder as saveName with the source's extension.
     */
    public static void copyFileToAppDir(Context context, String srcPath, String saveName, OnCompleteListener listener) {
        String ext = srcPath.contains(".") ? srcPath.substring(srcPath.lastIndexOf('.')) : ".mp4";
        File target = new File(getAppDir(context), saveName + ext);
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            target.delete();
            listener.onFailure(e.getMessage());
            return;
        }
        listener.onComplete(target.getPath());
    }

    public static String FormentFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024) {
            return format.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format((double) size / (1024 * 1024)) + "MB";
        }
        return format.format((double) size / (1024 * 1024 * 1024)) + "GB";
    }

    public static boolean deleteAnFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Renames a file within its folder, keeping its extension: -1 when the name is taken, 0 when
     * the rename fails, 1 when it is done.
     */
    public static int reNameFile(String path, String newName) {
        File file = new File(path);
        String ext = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.')) : "";
        File target = new File(file.getParentFile(), newName + ext);
        if (target.exists()) {
            return -1;
        }
        return file.renameTo(target) ? 1 : 0;
    }

    /**
     * The media provider's content URI of a video file, added to the provider when missing.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        String path = file.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
            }
        }
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
