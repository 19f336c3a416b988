package com.eltavik.dailyscreen.caijianview;

import android.net.Uri;

/**
 * Trim lifecycle callbacks: start, finish with the result paths and times, or cancel.
 */
public interface OnTrimVideoListener {

    void onStartTrim();

    void onFinishTrim(Uri url,int begintime, int duration, String outputPath, String filename, String bendifilename);

    void onCancel();
}
