/*
 * Presents a reward prompt with a title, subtitle, two configurable buttons, a VIP button and a
 * close icon, sized to 80 percent of the screen width. Each button forwards to its
 * RewardDialogListener method and then dismisses. The overridden dismiss reports onDismiss, so a
 * click yields the button callback followed by onDismiss. The text setters touch views bound in
 * onCreate, so they are meant to be called once the dialog has been shown.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

public class RewardAdDialog extends AppCompatDialog {
    private TextView tvTitle;
    private TextView tvSubTitle;
    private Button btnLeft;
    private Button btnRight;
    private Button btn_vip;
    private ImageView btnclose;
    /**
     * May be set through the constructor or through setListener. While it is null, no button does
     * anything, not even close the dialog.
     */
    private RewardDialogListener listener;

    public RewardAdDialog(Context context) {
        super(context);
    }

    public RewardAdDialog(Context context, RewardDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    public RewardAdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RewardAdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's layout size attributes are not applied; the
        // window width is set below instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reward_ad, null);
        setContentView(view);

        tvTitle = view.findViewById(R.id.tv_title);
        tvSubTitle = view.findViewById(R.id.tv_sub_title);
        btnLeft = view.findViewById(R.id.btn_left);
        btnRight = view.findViewById(R.id.btn_right);
        btn_vip = view.findViewById(R.id.btn_vip);
        btnclose = view.findViewById(R.id.close_btn);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so onLeftClick comes before onDismiss; the
                // other three buttons follow the same order.
                if (listener != null) {
                    listener.onLeftClick();
                    dismiss();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                    dismiss();
                }
            }
        });
        btn_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVipClick();
                    dismiss();
                }
            }
        });
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                    dismiss();
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Eighty percent of the display width in pixels, truncated, e.g. 1080 gives 864.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(params);

        // Outside taps cannot close it, while the back key still can, since cancelable is left at
        // its default.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setListener(RewardDialogListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title, String subtitle) {
        tvTitle.setText(title);
        tvSubTitle.setText(subtitle);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setSubTitleText(String subtitle) {
        tvSubTitle.setText(subtitle);
    }

    /**
     * Takes string resource ids rather than text.
     */
    public void setTitleText(int title, int subtitle) {
        tvTitle.setText(title);
        tvSubTitle.setText(subtitle);
    }

    /**
     * An empty or null label hides that button instead of showing a blank one, so either button
     * can be dropped independently.
     */
    public void setBtnText(String left, String right) {
        if (TextUtils.isEmpty(left)) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(left);
        }
        if (TextUtils.isEmpty(right)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(right);
        }
    }

    /**
     * A zero id hides the button, matching the empty-string case of the String overload; zero is
     * never a valid resource id.
     */
    public void setBtnText(int left, int right) {
        if (left == 0) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(left);
        }
        if (right == 0) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(right);
        }
    }

    public interface RewardDialogListener {
        void onLeftClick();

        void onRightClick();

        void onVipClick();

        void onCloseClick();

        /**
         * Called after each dismiss, following any button callback that triggered it.
         */
        void onDismiss();

    }
}
