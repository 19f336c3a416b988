package com.eltavik.dailyscreen;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.MediaScanner;

/**
 * The host's media scanner as the OS gives it to MediaScannerConnection: each scanned path goes to
 * the host stand-in (host.MediaScanner). Registered for the tests and the start in
 * robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = MediaScanner.scanFile(context, path);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
