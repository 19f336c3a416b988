/*
 * Holds one video row for the list and stores rows in a private SQLite table. The getters and
 * setters fill the list fields. save() inserts the file name, path and duration into videolist.db,
 * and deleteByPath() removes all rows with a given path. Each call opens a fresh helper on the
 * application context and closes it when done, so DemoApplication must already have started.
 */
package com.eltavik.dailyscreen.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltavik.dailyscreen.DemoApplication;

/**
 * A video of the list: the media provider's row as the list shows it, and a file an editor made,
 * which save() stores in the app's videolist table.
 */
public class VideolistBean {

    private int id;
    private String videoId;
    private String filename;
    private String filepath;
    private String duration;
    private String fileSize;
    private String dateModified;
    /**
     * -1 means not stored, which is also what SQLite's insert returns on failure, so isSaved
     * covers both cases.
     */
    private long savedId = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Inserts the row; true when it was stored.
     */
    public boolean save() {
        // Only these three columns are written. The table's id comes from AUTOINCREMENT and is not
        // copied back into id, and videoId, fileSize and dateModified are not stored.
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("filepath", filepath);
        values.put("duration", duration);
        // try-with-resources closes the helper and its database after the insert.
        try (Db db = new Db(DemoApplication.getContext())) {
            savedId = db.getWritableDatabase().insert(Db.TABLE, null, values);
        }
        return isSaved();
    }

    public boolean isSaved() {
        return savedId != -1;
    }

    /**
     * Deletes the rows stored for a file; the number deleted.
     */
    public static int deleteByPath(String filepath) {
        try (Db db = new Db(DemoApplication.getContext())) {
            // Removes every row with this exact path, duplicates included; returns 0 when none
            // match.
            return db.getWritableDatabase().delete(Db.TABLE, "filepath = ?", new String[]{filepath});
        }
    }

    static class Db extends SQLiteOpenHelper {
        static final String TABLE = "videolist";
        Db(Context context) {
            // Version 1: the table is created on the first open, and onCreate runs only then.
            super(context, "videolist.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT, duration TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
