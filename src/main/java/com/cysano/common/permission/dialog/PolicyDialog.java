/*
 * Builds a platform Dialog from the dialog_policy layout and fills its text with the app's
 * launcher label. The four setters attach click handlers to the layout's link, agree and disagree
 * views. show and dismiss pass straight to the dialog.
 */
package com.cysano.common.permission.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cysano.common.R;

/**
 * The privacy-policy dialog: the text, links to the user agreement and the privacy policy, and
 * agree and disagree.
 */
public class PolicyDialog {

    public interface OnClickListener {
        void onClick(String url);
    }

    private final Dialog dialog;

    public PolicyDialog(Activity activity, boolean cancelable) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_policy);
        dialog.setCancelable(cancelable);
        // Outside touches never close the dialog. The back key can close it only when cancelable
        // is true.
        dialog.setCanceledOnTouchOutside(false);
        TextView content = dialog.findViewById(R.id.tv_policy_content);
        // policy_content is a format string whose argument is the app label.
        content.setText(activity.getString(R.string.policy_content, PrivacyPolicyDialog.getAppName(activity)));
    }

    public void setOnPrivacyPolicyClickLisenner(OnClickListener listener) {
        // The tap passes null as the url, so the listener itself picks the page to open.
        dialog.findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> listener.onClick(null));
    }

    public void setOnUserAgreementClickLisenner(OnClickListener listener) {
        dialog.findViewById(R.id.tv_user_agreement).setOnClickListener(v -> listener.onClick(null));
    }

    public void setOnAgreeTextViewClickLisenner(View.OnClickListener listener) {
        dialog.findViewById(R.id.tv_agree).setOnClickListener(listener);
    }

    public void setOnDisagreeTextViewClickLisenner(View.OnClickListener listener) {
        dialog.findViewById(R.id.tv_disagree).setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
