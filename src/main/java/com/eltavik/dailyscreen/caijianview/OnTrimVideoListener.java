package com.eltavik.dailyscreen.caijianview;

import android.net.Uri;

/**
 * Trim lifecycle callbacks: start, finish with the result paths and times, or cancel. A listener
 * overrides one of the two finishes; the one with the trimmed length hands on to the other.
 */
public interface OnTrimVideoListener {

    void onStartTrim();

    default void onFinishTrim(Uri url,int begintime, int duration, String outputPath, String filename, String bendifilename) {}

    default void onFinishTrim(Uri url, int begintime, int duration, String outputPath, String filename, String bendifilename, String time) {
        onFinishTrim(url, begintime, duration, outputPath, filename, bendifilename);
    }

    default void destroy() {}

    void onCancel();
}
