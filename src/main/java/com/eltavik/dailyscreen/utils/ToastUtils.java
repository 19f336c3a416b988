package com.eltavik.dailyscreen.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast from any context.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
