/*
 * Lets the user pick a bit rate from a fixed list of radio buttons plus a default option. The
 * option matching the value stored under "bitRate" in Preferences is checked beforehand. Picking
 * an option sends its value to SelectBitRateLintener.bitRateClick and dismisses, and the default
 * option sends -1. Nothing here writes the preference, so the preselection changes only if other
 * code stores the chosen value. The close icon dismisses without a callback.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.RadioButton;

import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.R;

/**
 * 功能 : 选择对话框
 */
public class SelectBitRateDialog extends AppCompatDialog {
    private Context context;
    /**
     * Nine options bound in initView. normalRadio is the default choice, and each of the others
     * sends the number wired to it in onCreate.
     */
    private RadioButton normalRadio, radio_12, radio_8, radio_5, radio_4, radio_3, radio_2, radio_1_5, radio_1;

    /**
     * Receives the chosen value, or -1 when the default option is picked.
     */
    public interface SelectBitRateLintener {
        void bitRateClick(float bitRate);
    }

    private SelectBitRateLintener selectBitRateLintener;

    public SelectBitRateDialog(Context context) {
        super(context);
    }

    /**
     * The only constructor that stores a listener. With the others, option clicks do nothing and
     * the dialog stays open.
     */
    public SelectBitRateDialog(Context context, int themeResId, SelectBitRateLintener selectBitRateLintener) {
        super(context, themeResId);
        this.context = context;
        this.selectBitRateLintener = selectBitRateLintener;
    }


    protected SelectBitRateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_bit_rate);
        // Must run before the listeners below are attached, since it assigns the radio fields they
        // use.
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
                if (selectBitRateLintener != null) {
                    // If -1 is stored, the next opening checks this option again, as any value of
                    // zero or less does.
                    selectBitRateLintener.bitRateClick(-1);
                    dismiss();
                }
            }
        });
        radio_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(12);
                    dismiss();
                }
            }
        });
        radio_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(8);
                    dismiss();
                }
            }
        });
        radio_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(5);
                    dismiss();
                }
            }
        });
        radio_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(4);
                    dismiss();
                }
            }
        });
        radio_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(3);
                    dismiss();
                }
            }
        });
        radio_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(2);
                    dismiss();
                }
            }
        });
        radio_1_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    // The only fractional option.
                    selectBitRateLintener.bitRateClick(1.5f);
                    dismiss();
                }
            }
        });
        radio_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBitRateLintener != null) {
                    selectBitRateLintener.bitRateClick(1);
                    dismiss();
                }
            }
        });


    }

    private void initView() {
        normalRadio = findViewById(R.id.normalRadio);
        radio_12 = findViewById(R.id.bitRate_12);
        radio_8 = findViewById(R.id.bitRate_8);
        radio_5 = findViewById(R.id.bitRate_5);
        radio_4 = findViewById(R.id.bitRate_4);
        radio_3 = findViewById(R.id.bitRate_3);
        radio_2 = findViewById(R.id.bitRate_2);
        radio_1_5 = findViewById(R.id.bitRate_1_5);
        radio_1 = findViewById(R.id.bitRate_1);
        // Reads the stored value with -1.0f as fallback. Any value of zero or less, including that
        // fallback, selects the default option.
        float bitrate = (float) Preferences.getSharedPreference().getValue("bitRate", -1.0f);
        if (bitrate > 0) {
            // Exact equality on the float read back. The listed values are whole numbers or 1.5,
            // all exactly representable, so values sent by bitRateClick compare equal.
            if (bitrate == 12) {
                //选中12
                radio_12.setChecked(true);
            } else if (bitrate == 8) {
                //选中8
                radio_8.setChecked(true);
            } else if (bitrate == 5) {
                //选中5
                radio_5.setChecked(true);
            } else if (bitrate == 4) {
                //选中4
                radio_4.setChecked(true);
            } else if (bitrate == 3) {
                //选中3
                radio_3.setChecked(true);
            } else if (bitrate == 2) {
                //选中2
                radio_2.setChecked(true);
            } else if (bitrate == 1.5) {
                //选中1.5
                radio_1_5.setChecked(true);
            } else {
                // Reached for 1 and also for any positive value that matches none of the above,
                // e.g. 6 or 0.5.
                radio_1.setChecked(true);
            }
        } else {
            normalRadio.setChecked(true);
        }
    }

}
