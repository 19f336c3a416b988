/*
 * Shows the purchase terms and reports agreement to the caller that started it for a result.
 */
package com.huawei.android.hms.agent.pay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

/**
 * The purchase terms; int extra "type" 1 is the year offer. Agreeing returns RESULT_OK.
 */
public class PurchaseDescriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_description);
        // Any other or missing type keeps the layout's own title.
        if (getIntent().getIntExtra("type", 0) == 1) {
            ((TextView) findViewById(R.id.tv_description_title)).setText(R.string.purchase_offer_title);
        }
        findViewById(R.id.btn_description_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller gets RESULT_OK; leaving by back
                // gives RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
