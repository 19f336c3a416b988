/*
 * Inflates the chat loading layout, puts the message into its text view and wraps that view in a
 * plain Dialog.
 */
package jiguang.chat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jiguang.chat.R;

public class DialogCreator {

    /**
     * A dialog with a spinner and the text; the caller shows it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_loading_view, null);
        ((TextView) view.findViewById(R.id.chat_loading_text)).setText(msg);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        // Back dismisses it, but a touch outside does not, so a stray tap cannot end the wait.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
