/*
 * Shows a two-step account-deletion confirmation dialog and reports the outcome through
 * OnLogOutLisener. The user must type the exact phrase shown in the prompt. A first tap on the
 * confirm button checks that phrase, hides the input and swaps in a final warning. A second tap
 * calls ViewUtils.toLogOut. The static isTextChecked flag records which of the two steps the open
 * dialog is on between taps, and the keyboard helpers hide or show the soft input.
 */
package com.cysano.login.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.login.R;

public class LogOutDialog {


    /**
     * TextCheck是否完毕
     */
    private static boolean isTextChecked;

    /**
     * 弹出注销提示框
     */
    public static void toShowActionDialog(@NonNull final Context context, @NonNull final OnLogOutLisener onLogOutLisener) {
        final android.support.v7.app.AlertDialog alertDialog;
        // Reset on every show, so a new dialog starts at the typing step even if an earlier dialog
        // was cancelled after passing it.
        isTextChecked = false;
        View view = LayoutInflater.from(context).inflate(R.layout.logout_dialog, null);
        final EditText etMessage = (EditText) view.findViewById(R.id.et_message);
        final TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        String strMessage = "请输入“我确认要注销此账号”后点击下方【确认注销】按钮";

        SpannableString spannableStringColor = new SpannableString(strMessage);
        // The span runs from the first character of the required phrase up to, but not including,
        // the closing quote, so only the phrase itself is colored.
        spannableStringColor.setSpan(new ForegroundColorSpan(
                        0xFF009788),
                strMessage.indexOf("我"), strMessage.indexOf("”"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvMessage.setText(spannableStringColor);
        final TextView sure = (TextView) view.findViewById(R.id.ok_button);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel_button);
        sure.setClickable(false);
        alertDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.RateDialogTheme).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window is configured; after show the window's content is
        // replaced by the inflated layout.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setContentView(view);
            // Clearing this flag lets the EditText inside the AlertDialog take soft keyboard
            // input, and the input mode asks for the keyboard to open with the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                String text = s.toString();
                // The trimmed text is compared here, so a phrase with surrounding spaces briefly
                // enables the button.
                if (!TextUtils.isEmpty(text) && "我确认要注销此账号".equals(text.trim())) {
                    sure.setTextColor(Color.parseColor("#009788"));
                    sure.setClickable(true);
                } else {
                    sure.setTextColor(Color.parseColor("#CCCCCC"));
                    sure.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etMessage == null) {
                    return;
                }
                String text = etMessage.getText().toString();
                // This runs after onTextChanged for the same edit and compares the untrimmed text,
                // so its result is the one that stays. For example, the phrase followed by a space
                // is enabled by onTextChanged, then disabled here.
                if (!TextUtils.isEmpty(text) && "我确认要注销此账号".equals(text)) {
                    sure.setTextColor(Color.parseColor("#009788"));
                    sure.setClickable(true);
                } else {
                    sure.setTextColor(Color.parseColor("#CCCCCC"));
                    sure.setClickable(false);
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the flag is false the tap belongs to the typing step. The text is checked
                // again here rather than relying on the button's clickable state.
                if (!isTextChecked) {
                    String text = etMessage.getText().toString();
                    if (!TextUtils.isEmpty(text) && "我确认要注销此账号".equals(text)) {
                        isTextChecked = true;
                        hideKeyboard(context, sure);
                        etMessage.setVisibility(View.GONE);
                        tvMessage.setText("注销账号不可恢复，确定要注销此账号吗？");
                    } else {
                        Toast.makeText(context, "请按提示输入正确的文字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Second tap: the flag was set by an earlier valid tap, so the typed text is
                    // no longer consulted.
                    ViewUtils.toLogOut(new ViewUtils.GetTakenImplLisener() {
                        @Override
                        public void onPrepare() {

                        }

                        @Override
                        public void onSuccess(String response) {
                            // The flag is cleared before dismissing, so a later dialog cannot
                            // start at the final step.
                            isTextChecked = false;
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }

                            if (onLogOutLisener != null) {
                                onLogOutLisener.onSuccess();
                            }
                        }

                        @Override
                        public void onFaild(String message) {
                            if (onLogOutLisener != null) {
                                onLogOutLisener.onError(message);
                            }
                        }

                        @Override
                        public void onError() {
                            if (onLogOutLisener != null) {
                                // Covers the case where toLogOut reports no message, so the
                                // listener always receives some text.
                                onLogOutLisener.onError("注销异常，请联系客服");
                            }
                        }
                    });

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, cancel);
                if (null != alertDialog)
                    alertDialog.dismiss();
            }
        });
        // The window is sized to its content and centered. The content view is then set again
        // after the attributes are applied.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().setContentView(view);
    }


    /**
     * 注销结果的回调
     */
    public interface OnLogOutLisener {
        void onSuccess();

        /**
         * errcode carries either the failure message passed to onFaild or the fixed text used for
         * onError.
         */
        void onError(String errcode);
    }


    /**
     * 显示键盘
     */
    public static void showKeyboard(@NonNull Context context) {
        // Returns early even though the parameter is annotated non-null, so a null context is
        // ignored.
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(@NonNull Context context, @NonNull View view) {
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        // A show request is issued first with the same view. The hide that follows uses that
        // view's window token, which is why a view from the dialog must be passed.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }

}
