/*
 * Shows a dialog that collects either a file name or a number of up to four digits, chosen by
 * which constructor built it, with a fixed suffix label beside the input. Every keystroke is
 * forwarded to the DialogListener's onEdit together with the dialog. The caller can then validate
 * the text and answer through setContent, which either shows a message and disables saving or
 * clears it. Save closes the keyboard and hands the text to onSave; cancel dismisses without any
 * callback.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.SoftHideKeyBoardUtil;

/**
 * 功能 : 输入文件名称对话框
 */
public class InputFileNameDialog extends AppCompatDialog {
    private Context context;
    private String titleString;
    private String inputString;
    private String suffix;
    private DialogListener dialogListener;
    private TextView titleText;
    private TextView contentText;
    private EditText inputEditText;
    private Button saveBtn;
    /**
     * Set only by the constructor without inputString. It switches onCreate to numeric entry and
     * drops the dot before the suffix.
     */
    private boolean editNum = false;

    /**
     * Leaves titleString, suffix and the listener unset, so onCreate has nothing to show in them.
     */
    public InputFileNameDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * File name mode: inputString prefills the field and its length places the cursor, so it must
     * be non-null here.
     */
    public InputFileNameDialog(@NonNull Context context, int themeResId, String titleString, String inputString, String suffix, DialogListener dialogListener) {
        super(context, themeResId);
        this.context = context;
        this.titleString = titleString;
        this.inputString = inputString;
        this.dialogListener = dialogListener;
        this.suffix = suffix;
    }

    /**
     * Number mode: the field starts empty and only digits are accepted.
     */
    public InputFileNameDialog(@NonNull Context context, int themeResId, String titleString, String suffix, DialogListener dialogListener) {
        super(context, themeResId);
        this.context = context;
        this.titleString = titleString;
        this.dialogListener = dialogListener;
        this.suffix = suffix;
        editNum = true;
    }

    protected InputFileNameDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_filename);
        titleText = findViewById(R.id.titleText);
        contentText = findViewById(R.id.contentText);
        titleText.setText(titleString);
        inputEditText = findViewById(R.id.fileNameEditText);
        if (!editNum) {
            inputEditText.setText(inputString);
            // Puts the cursor after the prefilled text, e.g. offset 8 for "report01", so typing
            // appends to it.
            inputEditText.setSelection(inputString.length());
        } else {
            inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            inputEditText.setHint("500 ~ 8000");
            // Only the ten digits are accepted, and the length filter caps input at four
            // characters, so 9999 is the largest value that can be typed. The 500 to 8000 range in
            // the hint is not checked here and is left to the listener's onEdit.
            inputEditText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            InputFilter[] filters = {new InputFilter.LengthFilter(4)};
            inputEditText.setFilters(filters);
        }

        TextView suffixText = findViewById(R.id.suffixText);
        if (editNum) {
            suffixText.setText(suffix);
        } else {
            // In name mode the suffix is shown as an extension, e.g. "mp4" becomes ".mp4".
            suffixText.setText("." + suffix);
        }
        // Registered after the prefill, so the initial setText does not reach onEdit; only the
        // user's edits do.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭键盘
                SoftHideKeyBoardUtil.closeSoftKeyboard(inputEditText, context);
                // Without a listener, the save button only hides the keyboard and the dialog stays
                // open.
                if (dialogListener != null) {
                    dialogListener.onSave(inputEditText.getText().toString());
                    dismiss();
                }
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Passes the dialog itself so the listener can call setContent in response.
     */
    private void textChanged(String content) {
        if (dialogListener != null) {
            dialogListener.onEdit(this, content);
        }
    }

    /**
     * 设置主文本内容
     *
     * @param content
     */
    public void setContent(String content) {
        // Views are bound in onCreate, so this works only after the dialog has been shown. A null
        // message hides the text and enables save. Any other string, even an empty one, is shown
        // and disables save, and the faded color is the same blue with an alpha prefix.
        if (content == null) {
            contentText.setVisibility(View.GONE);
            saveBtn.setEnabled(true);
            saveBtn.setTextColor(Color.parseColor("#6076ea"));
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
            saveBtn.setEnabled(false);
            saveBtn.setTextColor(Color.parseColor("#666076ea"));
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface DialogListener {
        /**
         * 保存文件名
         *
         * @param filename 文件名
         */
        void onSave(String filename);

        /**
         * Called on each text change with the full current text; the implementation decides
         * whether to call setContent.
         */
        void onEdit(InputFileNameDialog inputFileNameDialog, String content);
    }
}
