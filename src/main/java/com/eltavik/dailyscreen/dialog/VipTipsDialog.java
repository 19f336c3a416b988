/*
 * Wraps a plain Dialog that shows a prompt layout anchored to the top of the screen, with two
 * image buttons that each close it. The constructor catches any Throwable, so setup failures are
 * silent. If creating the Dialog itself fails, the field stays null and showDialog and
 * dismissDialog become no-ops. Both methods check isShowing, so calling either one repeatedly has
 * no extra effect.
 */
package com.eltavik.dailyscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.eltavik.dailyscreen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费Dialog，用来做显示
 */
public class VipTipsDialog {
    private Dialog mTipsDialog;

    public VipTipsDialog(Context context) {
        try {
            mTipsDialog = new Dialog(context, R.style.dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_vip, null);
            mTipsDialog.setContentView(view);
            // Tapping outside does not close the dialog, so the two buttons are the intended
            // exits.
            mTipsDialog.setCanceledOnTouchOutside(false);
            // The background is fully transparent, so only the inflated layout itself is drawn.
            mTipsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Top gravity places the window at the top of the screen instead of the default
            // centre.
            mTipsDialog.getWindow().setGravity(Gravity.TOP);
            view.findViewById(R.id.iv_tovip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before any further work in this handler.
                    dismissDialog();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("toBuy", "toBuy");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            view.findViewById(R.id.iv_pop_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

        } catch (Throwable e) {
        }
    }

    public void dismissDialog() {
        // Both null and not-showing states fall through, so calling this before showDialog is
        // harmless.
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
        }
    }

    public void showDialog() {
        if (mTipsDialog != null && !mTipsDialog.isShowing()) {
            mTipsDialog.show();
        }
    }
}
