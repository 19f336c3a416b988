/*
 * Shows a picker of fixed frame rates (15, 20, 25, 30, 40, 50 and 60 fps) plus a normal option,
 * and hands the chosen value to a listener. onCreate inflates the layout, then initView finds the
 * radio buttons and pre-checks the one matching the rate saved under "fpsRate" in shared
 * preferences. Each option's click handler reports its rate, or -1 for normal, and closes the
 * dialog. Nothing in this class writes the preference back, so storing the choice is left to the
 * listener.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.RadioButton;

import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.R;

/**
 * 帧率选择对话框
 */
public class SelectFPSRateDialog extends AppCompatDialog {

    /**
     * Only the three-argument constructor sets this. When it is null, tapping an option neither
     * reports a value nor dismisses, so the close image is the only way out.
     */
    private SelectFPSRateLintener selectFPSRateLintener;

    /**
     * These stay null until initView runs from onCreate, so the click wiring below must come after
     * initView.
     */
    private RadioButton normalRadio, radio_15, radio_20, radio_25, radio_30, radio_40, radio_50, radio_60;

    public SelectFPSRateDialog(Context context) {
        super(context);
    }

    public SelectFPSRateDialog(Context context, int theme, SelectFPSRateLintener selectFPSRateLintener) {
        super(context, theme);
        this.selectFPSRateLintener = selectFPSRateLintener;

    }

    protected SelectFPSRateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_fps_rate);
        // This must follow setContentView, because findViewById can only locate views once the
        // layout has been set.
        initView();
        findViewById(R.id.closeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All option handlers share this guard: report first, then dismiss, and do neither
                // without a listener.
                if (selectFPSRateLintener != null) {
                    // -1 is the same sentinel that initView uses as its default when no rate is
                    // stored.
                    selectFPSRateLintener.FPSItemClick(-1);
                    dismiss();
                }
            }
        });

        radio_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(15);
                    dismiss();
                }
            }
        });

        radio_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(20);
                    dismiss();
                }
            }
        });

        radio_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(25);
                    dismiss();
                }
            }
        });

        radio_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(30);
                    dismiss();
                }
            }
        });

        radio_40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(40);
                    dismiss();
                }
            }
        });

        radio_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(50);
                    dismiss();
                }
            }
        });


        radio_60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectFPSRateLintener != null) {
                    selectFPSRateLintener.FPSItemClick(60);
                    dismiss();
                }
            }
        });


    }

    private void initView() {
        normalRadio = (RadioButton) findViewById(R.id.normalRadio);
        radio_15 = (RadioButton) findViewById(R.id.fpsRate_15);
        radio_20 = (RadioButton) findViewById(R.id.fpsRate_20);
        radio_25 = (RadioButton) findViewById(R.id.fpsRate_25);
        radio_30 = (RadioButton) findViewById(R.id.fpsRate_30);
        radio_40 = (RadioButton) findViewById(R.id.fpsRate_40);
        radio_50 = (RadioButton) findViewById(R.id.fpsRate_50);
        radio_60 = (RadioButton) findViewById(R.id.fpsRate_60);
        // When nothing has been saved, the -1 default sends control to the else branch, so the
        // normal option is checked.
        int rate = (int) Preferences.getSharedPreference().getValue("fpsRate", -1);
        // A stored value of zero or below also counts as normal. A positive value outside the
        // list, for example 45, matches no case, so no button starts checked.
        if (rate > 0) {
            switch (rate) {
                case 15:
                    radio_15.setChecked(true);
                    break;
                case 20:
                    radio_20.setChecked(true);
                    break;
                case 25:
                    radio_25.setChecked(true);
                    break;
                case 30:
                    radio_30.setChecked(true);
                    break;
                case 40:
                    radio_40.setChecked(true);
                    break;
                case 50:
                    radio_50.setChecked(true);
                    break;
                case 60:
                    radio_60.setChecked(true);
                    break;
            }
        } else {
            normalRadio.setChecked(true);
        }
    }

    /**
     * 帧率选择回调
     */
    public interface SelectFPSRateLintener {
        /**
         * fps is a frame rate in frames per second (15 to 60), or -1 for the normal option. It
         * is not a list position.
         */
        void FPSItemClick(int fps);
    }

}
