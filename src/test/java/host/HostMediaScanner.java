// Stand-in for the host's media scanner, the service behind MediaScannerConnection (which
// Robolectric only records the paths of): a scanned path's row in the media provider
// (host.MediaStoreProvider) follows its file, refreshed when the file is there and removed when it
// is gone, as the system's scanner does.
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = scanOne(context, path);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    /**
     * Scans one file; the content URI of its row, or null when it is gone.
     */
    private static Uri scanOne(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        File file = new File(path);
        String[] byPath = {path};
        // The provider adds the media files of external storage on a query, as the scanner would.
        try (Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.MediaColumns.DATA + "=?", byPath, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Uri base = typeUri(cursor.getInt(1));
            if (!file.isFile()) {
                resolver.delete(base, MediaStore.MediaColumns.DATA + "=?", byPath);
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            resolver.update(base, values, MediaStore.MediaColumns.DATA + "=?", byPath);
            return ContentUris.withAppendedId(base, cursor.getLong(0));
        }
    }

    /**
     * The content URI of a media type, whose observers hear the change.
     */
    private static Uri typeUri(int mediaType) {
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }
}
