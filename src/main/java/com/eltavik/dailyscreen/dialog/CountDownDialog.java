/*
 * Dialog that offers countdown choices of 0 to 5 seconds as six radio buttons. It preselects the
 * one matching the stored "countDownTime" preference, default 3. A tap on any button reports that
 * button's number of seconds to the listener and closes the dialog. The dialog reads the
 * preference but never writes it, so the caller must store the chosen value for it to be
 * preselected next time.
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

public class CountDownDialog extends AppCompatDialog {

    private RadioButton normalRadio,radio_1,radio_2,radio_3,radio_4,radio_5;
    public interface CountDownLintener{
        /**
         * The chosen countdown in seconds, from 0 for normalRadio up to 5; not a view id.
         */
        void CountDownItem(int seconds);
    }
    /**
     * Set only by the three-argument constructor; the other constructors leave it null, and taps
     * then only dismiss.
     */
    private CountDownLintener countDownLintener;
    public CountDownDialog(Context context) {
        super(context);
    }

    public CountDownDialog(Context context, int themeResId, CountDownLintener countDownLintener) {

        super(context, themeResId);
        this.countDownLintener = countDownLintener;
    }

    protected CountDownDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_countdown);
        initView();

        // Closing through the close image dismisses without any callback, so the caller keeps its
        // previous countdown.
        findViewById(R.id.closeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A click listener, not a checked-change listener, so tapping the already-selected option
        // still reports it and closes.
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownLintener!=null){
                    countDownLintener.CountDownItem(0);
                }
                dismiss();
            }
        });
        radio_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownLintener!=null){
                    countDownLintener.CountDownItem(1);
                }
                dismiss();
            }
        });
        radio_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownLintener!=null){
                    countDownLintener.CountDownItem(2);
                }
                dismiss();
            }
        });
        radio_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownLintener!=null){
                    countDownLintener.CountDownItem(3);
                }
                dismiss();
            }
        });
        radio_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownLintener!=null){
                    countDownLintener.CountDownItem(4);
                }
                dismiss();
            }
        });
        radio_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownLintener!=null){
                    countDownLintener.CountDownItem(5);
                }
                dismiss();
            }
        });



    }

    /**
     * Must run after setContentView, because the radio buttons are looked up in the inflated
     * layout.
     */
    private void initView() {
        normalRadio = (RadioButton) findViewById(R.id.normalRadio);
        radio_1 = (RadioButton) findViewById(R.id.countdown_1);
        radio_2 = (RadioButton) findViewById(R.id.countdown_2);
        radio_3 = (RadioButton) findViewById(R.id.countdown_3);
        radio_4 = (RadioButton) findViewById(R.id.countdown_4);
        radio_5 = (RadioButton) findViewById(R.id.countdown_5);

        // The cast assumes the stored value is an Integer. When the key is absent, 3 preselects
        // the three-second option.
        int selectCount = (Integer) Preferences.getSharedPreference().getValue("countDownTime", 3);
        // A stored value outside 0 to 5 leaves every button unchecked.
        switch (selectCount){
            case 0: normalRadio.setChecked(true);break;
            case 1: radio_1.setChecked(true);break;
            case 2: radio_2.setChecked(true);break;
            case 3: radio_3.setChecked(true);break;
            case 4: radio_4.setChecked(true);break;
            case 5: radio_5.setChecked(true);break;
        }

    }
}
