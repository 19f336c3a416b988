package com.cysano.common.permission.dialog;

import android.content.Context;

public class PrivacyPolicyDialog {

    /**
     * The application's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
