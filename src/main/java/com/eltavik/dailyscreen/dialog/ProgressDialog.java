/*
 * Shows a progress dialog that cannot be cancelled by back press or outside taps. Its title and
 * message are built from typeString and contentString, with a bar scaled to max and a percent
 * label. The caller feeds it updates through setProgress, and the cancel button dismisses it and
 * then notifies the listener's onCancel.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

import java.text.DecimalFormat;

/**
 * 功能 : 进度对话框
 */
public class ProgressDialog extends AppCompatDialog {
    private Context context;
    private String typeString;
    private String contentString;
    /**
     * Upper bound given to the progress bar in onCreate; the percent label does not use it.
     */
    private int max;
    private ProgressBar progressBar;

    private TextView titleText, contentText, progressText;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private ProgressDialogLintener progressDialogLintener;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int themeResId, String typeString, String contentString, int max, ProgressDialogLintener progressDialogLintener) {
        super(context, themeResId);
        this.context = context;
        this.typeString = typeString;
        this.contentString = contentString;
        this.max = max;
        this.progressDialogLintener = progressDialogLintener;
    }

    public ProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pregress);
        // Back press and outside taps cannot close it, so the cancel button is the only way to
        // dismiss it from the UI.
        setCancelable(false);
        titleText = (TextView) findViewById(R.id.titleText);
        contentText = (TextView) findViewById(R.id.contentText);
        progressText = (TextView) findViewById(R.id.progressText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(max);
        titleText.setText("正在" + typeString);
        contentText.setText("请耐心等待，" + typeString + "过程中请不要离开此页面，以免" + contentString + "失败。");
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so onCancel runs after the dialog has been closed.
                dismiss();
                if (progressDialogLintener != null) {
                    progressDialogLintener.onCancel();
                }
            }
        });
    }

    /**
     * 设置进度条
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Zero and negative values are ignored, so the bar never moves back to empty. The label
        // prints the raw value, e.g. 42 gives "42%", so callers are expected to pass a percentage.
        // Views come from onCreate, so call this only after show.
        if (progress > 0) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    public interface ProgressDialogLintener {
        void onCancel();
    }
}
