/*
 * Turns an IM status code into a localized message and shows it as a short toast, centered on
 * request.
 */
package jiguang.chat.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import jiguang.chat.R;

/**
 * Tells the user what an IM response code means.
 */
public class HandleResponseCode {

    public static void onHandle(Context context, int status, boolean toastCenter) {
        String text;
        // Four listed codes get their own string; any other code, including zero or a negative
        // one, falls to the default.
        switch (status) {
            case 898001:
                text = context.getString(R.string.chat_user_exist);
                break;
            case 801003:
                text = context.getString(R.string.chat_user_not_exist);
                break;
            case 801004:
                text = context.getString(R.string.chat_password_error);
                break;
            case 871300:
                text = context.getString(R.string.chat_not_logged_in);
                break;
            default:
                // The code is passed as the format argument of chat_error_code, so for example
                // status 123 is placed into that string's placeholder.
                text = context.getString(R.string.chat_error_code, status);
                break;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Without the flag the toast keeps the platform's default position.
        if (toastCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
