// Stand-in for the Share2 library (not served here): the content URI of a file to share.
package gdut.bsx.share2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtil {

    /**
     * The media provider's URI of the file, or a file URI when the provider has no row for it.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(files, String.valueOf(cursor.getLong(0)));
            }
        }
        return Uri.fromFile(file);
    }
}
