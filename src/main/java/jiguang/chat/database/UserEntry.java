/*
 * Keeps signed-in IM users in the "users" table of jchat.db, opened through one lazily created
 * helper on the application context. getUser looks up a row by name and app key, and save inserts
 * one.
 */
package jiguang.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltavik.dailyscreen.DemoApplication;

/**
 * An IM user who has signed in on this device: a row of the "users" table.
 */
public class UserEntry {

    public String username;
    public String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /**
     * The stored user with this name and app key, or null.
     */
    public static UserEntry getUser(String username, String appKey) {
        SQLiteDatabase db = Helper.get().getReadableDatabase();
        // try-with-resources closes the cursor on both return paths.
        try (Cursor cursor = db.query("users", new String[]{"Username", "AppKey"},
                "Username = ? AND AppKey = ?", new String[]{username, appKey}, null, null, null)) {
            // Only the first matching row is read, so a pair saved twice still yields one entry.
            if (cursor.moveToFirst()) {
                return new UserEntry(cursor.getString(0), cursor.getString(1));
            }
            return null;
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("Username", username);
        values.put("AppKey", appKey);
        // Each call adds a new row, even for a pair already stored.
        Helper.get().getWritableDatabase().insert("users", null, values);
    }

    private static class Helper extends SQLiteOpenHelper {

        private static Helper instance;

        private Helper(Context context) {
            super(context, "jchat.db", null, 1);
        }

        /**
         * Synchronized so that concurrent first calls create only one helper.
         */
        static synchronized Helper get() {
            if (instance == null) {
                instance = new Helper(DemoApplication.getContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when jchat.db does not exist yet.
            db.execSQL("CREATE TABLE users (Id INTEGER PRIMARY KEY AUTOINCREMENT, Username TEXT, AppKey TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
