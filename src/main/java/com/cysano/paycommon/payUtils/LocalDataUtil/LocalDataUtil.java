package com.cysano.paycommon.payUtils.LocalDataUtil;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;

/**
 * The plan bought on this device before sign-in.
 */
public class LocalDataUtil {

    public static final LocalDataUtil sharedLocalUtil = new LocalDataUtil();

    /**
     * Once sign-in has sent the local plan to the account server (as "vipDate"), the server's
     * answer rules: the local copy is cleared ("0" reads as none).
     */
    public void setInitSharePrefence(Context context) {
        SPUtils.getInstance("user_info").put("deadtime", "0");
    }

    public void showDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("知道了", null).show();
    }
}
