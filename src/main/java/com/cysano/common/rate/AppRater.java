package com.cysano.common.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Asks the user to rate the app in the market.
 */
public class AppRater {

    public static AppRater defaultAppRater = new AppRater();

    /**
     * A dialog offering to rate now or later; rating opens the app's market page.
     */
    public void promptToRateWithCustomDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("给我们评分")
                .setMessage("喜欢这个应用吗？请给我们评个分吧")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        // NEW_TASK opens the market page in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
