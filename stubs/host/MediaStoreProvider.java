// Stand-in for the system media provider behind MediaStore (the host's, which Robolectric lacks):
// rows for the video, audio and image files on external storage, kept in SQLite. Like the system's
// scanner it adds the media files it finds there, with their duration from Debian's ffprobe (Probe).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Answers MediaStore queries from an in-memory SQLite table and rescans external storage for new
 * media files before every query. Unlike the system media provider, which keeps its database on
 * disk, this table is created empty in onCreate, so its rows last only as long as this provider
 * instance.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] VIDEO = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    private static final String[] AUDIO = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".amr"};
    private static final String[] IMAGE = {".jpg", ".jpeg", ".png"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, artist TEXT, album TEXT, album_id INTEGER, width INTEGER, height INTEGER, is_music INTEGER)");
        return true;
    }

    /**
     * The media type of a URI such as content://media/external/video/media/7, or -1 for all files.
     */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        switch (kind) {
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            default:
                return -1;
        }
    }

    private static long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : -1;
    }

    /**
     * The rows a URI and a caller's selection name, as a where clause with its arguments.
     */
    private static String where(Uri uri, String selection, String[] args, List<String> out) {
        StringBuilder where = new StringBuilder();
        int type = mediaType(uri);
        if (type >= 0) {
            where.append("media_type=").append(type);
        }
        if (id(uri) >= 0) {
            where.append(where.length() > 0 ? " AND " : "").append("_id=").append(id(uri));
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(where.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        }
        if (args != null) {
            out.addAll(java.util.Arrays.asList(args));
        }
        return where.length() > 0 ? where.toString() : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan(Environment.getExternalStorageDirectory());
        List<String> args = new java.util.ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("media_type")) {
            row.put("media_type", mediaType(uri));
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
        }
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new java.util.ArrayList<>();
        int count = db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new java.util.ArrayList<>();
        int count = db.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the system media provider reports a MIME type for its
        // media URIs.
        return null;
    }

    /**
     * Adds a row for each media file under the folder that has none yet.
     */
    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            int type = endsWith(name, VIDEO) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : endsWith(name, AUDIO) ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                    : endsWith(name, IMAGE) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : -1;
            if (type < 0 || rowsFor(file.getPath()) > 0) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("title", file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName());
            row.put("mime_type", (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "video/" : type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? "audio/" : "image/")
                    + name.substring(name.lastIndexOf('.') + 1));
            row.put("media_type", type);
            row.put("_size", file.length());
            row.put("duration", type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? 0 : Probe.durationMs(file.getPath()));
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("is_music", type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
            db.insert("files", null, row);
        }
    }

    private long rowsFor(String path) {
        return android.database.DatabaseUtils.queryNumEntries(db, "files", "_data=?", new String[]{path});
    }

    private static boolean endsWith(String name, String[] extensions) {
        for (String ext : extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
