package com.cysano.common.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens the maker's contact channels: a QQ chat with an account, or a mail to an address.
 */
public class JumpContactOperation {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Context context;

    public JumpContactOperation(Context context) {
        this.context = context;
    }

    /**
     * Whether QQ is installed.
     */
    public static boolean installQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a QQ chat with the account.
     */
    public void jumpQQ(String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Lets the user pick a mail app for a new message to the address.
     */
    public void jumpEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        Intent chooser = Intent.createChooser(intent, email);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
