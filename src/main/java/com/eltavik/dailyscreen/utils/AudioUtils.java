package com.eltavik.dailyscreen.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.eltavik.dailyscreen.subtitles.Music;

import java.io.File;
import java.util.List;

/**
 * The device's music as the media store lists it.
 */
public class AudioUtils {

    /**
     * Adds each audio file of external storage that still exists to the list, by name, and
     * returns the list.
     */
    public List<Music> getmp3Musics(Context context, List<Music> musics) {
        String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String path = cursor.getString(1);
                    if (path != null && new File(path).exists()) {
                        musics.add(new Music(name, path));
                    }
                }
            }
        }
        return musics;
    }
}
