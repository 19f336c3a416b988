/*
 * Shows the membership purchase screen: it fetches current prices from a URL in the background,
 * lets the user pick one of four plan rows and starts a payment through AliPayCommonConfig.
 * initViews places a loading overlay, starts the price request, wires the click handlers and asks
 * VipUtilsNew whether membership is active; if it is, the choices are locked and the held plan is
 * highlighted. A plan click stores a code in chooseTime, which pay sends with the amount and, on
 * success, hands to VipUtilsNew to store the duration and expiry. VipUtilsNew.init must have run
 * first, because getState reads its shared preferences.
 */
package com.eltavik.dailyscreen.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.android.hms.agent.alipay.base.AliPayCommonConfig;
import com.huawei.android.hms.agent.alipay.base.PayCallBack;
import com.huawei.android.hms.agent.bean.PriceBean;
import com.huawei.android.hms.agent.constant.Constant;
import com.huawei.android.hms.agent.pay.activity.PurchaseDescriptionActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.eltavik.dailyscreen.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles all plan and buy clicks itself through onClick, which is why it implements
 * View.OnClickListener.
 */
public class ThisVipActivity extends AppCompatActivity implements View.OnClickListener {


    private RelativeLayout rl_p1;
    private LinearLayout ll_p2;
    private LinearLayout ll_p3;
    private LinearLayout ll_p4;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private RelativeLayout rl_buttom;
    private RelativeLayout rl_buy;
    Button btn_buy;
    private TextView tv_aaa;
    private TextView tv_totalMoney;
    private TextView t_month;
    private TextView t_season;
    private TextView t_year;
    /**
     * Amount sent by the buy button; getState sets it to 5 when membership is not active.
     */
    private double payCount = 5;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_vip);
        // Views are looked up only inside init, so nothing may touch the view fields before this
        // call.
        init();
    }

    private void init() {
        setStatusBarColor();
        initViews();
    }

    private void initViews() {
        // The loading overlay goes onto the content frame before any other view is looked up, so
        // it covers the screen while prices load.
        load(true);
        t_month = (TextView) findViewById(R.id.t_month);
        t_season = (TextView) findViewById(R.id.t_season);
        t_year = (TextView) findViewById(R.id.t_year);

        tv_aaa = (TextView) findViewById(R.id.tv_aaa);
        tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        rl_buttom = (RelativeLayout) findViewById(R.id.rl_buttom);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        rl_p1 = (RelativeLayout) findViewById(R.id.rl_p1);
        ll_p2 = (LinearLayout) findViewById(R.id.ll_p2);
        ll_p3 = (LinearLayout) findViewById(R.id.ll_p3);
        ll_p4 = (LinearLayout) findViewById(R.id.ll_p4_);
        // Starts the price request; it runs off the main thread, so the fields below are bound and
        // clickable before prices arrive.
        loadPrice(getString(R.string.vip_price_url));


        rl_p1.setOnClickListener(this);
        ll_p2.setOnClickListener(this);
        ll_p3.setOnClickListener(this);
        ll_p4.setOnClickListener(this);
        rl_buy.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        // Runs last because restoreState disables and selects views that must already be bound.
        getState();
    }

    /**
     * Only state 1 (an expiry still in the future) counts as a held plan; -1, 0 and 2 all fall
     * through to the default selection.
     */
    private void getState() {
        int vipState = VipUtilsNew.getVipState();
        if (vipState == 1) {
            restoreState();
        } else {
            rl_p1.setSelected(true);
            payCount = 5;
        }
    }

    /**
     * Locks the screen for an active member: every choice and both buy controls are disabled and
     * the bottom bar is hidden.
     */
    private void restoreState() {

        rl_p1.setEnabled(false);
        ll_p2.setEnabled(false);
        ll_p3.setEnabled(false);
        ll_p4.setEnabled(false);
        rl_buy.setEnabled(false);
        btn_buy.setEnabled(false);
        rl_buttom.setVisibility(View.GONE);

        // Only stored codes 2, 3 and 4 highlight a row and wrap its label text; any other value,
        // such as the default 0, leaves every row unselected.
        int vipDuration = VipUtilsNew.getVipDuration();
        if (vipDuration==2){
            ll_p2.setSelected(true);
            tv_2.setSelected(true);
            t_month.setSelected(true);
            tv_2.setText("已开通"+ tv_2.getText()+"会员");
        }
        if (vipDuration==3){
            ll_p3.setSelected(true);
            tv_3.setSelected(true);
            t_season.setSelected(true);
            tv_3.setText("已开通"+ tv_3.getText()+"会员");
        }

        if (vipDuration==4){
            ll_p4.setSelected(true);
            tv_4.setSelected(true);
            t_year.setSelected(true);
            tv_4.setText("已开通"+ tv_4.getText()+"会员");
        }


    }

    @Override
    public void onClick(View v) {
        // Each plan case clears every highlight through reset first, so only one row appears
        // selected at a time.
        switch (v.getId()) {
            case R.id.rl_buy:
                pay(5d);
                break;
            case R.id.rl_p1:
                reset();
                rl_p1.setSelected(true);
                tv_1.setSelected(true);
                tv_aaa.setSelected(true);
                // The first row always shows a fixed total of 5 rather than a loaded price.
                tv_totalMoney.setText("5");
                chooseTime = 4;
                break;
            case R.id.ll_p2:
                reset();

                tv_2.setSelected(true);
                ll_p2.setSelected(true);
                t_month.setSelected(true);
                // Shows whatever monthCount holds at click time: the default until loadPrice
                // succeeds, the server value after that.
                tv_totalMoney.setText(""+monthCount);
                chooseTime = 2;
                break;
            case R.id.ll_p3:
                reset();
                tv_3.setSelected(true);
                ll_p3.setSelected(true);
                t_season.setSelected(true);
                tv_totalMoney.setText(""+seasonCount);
                chooseTime = 4;
                break;
            case R.id.ll_p4_:
                reset();
                tv_4.setSelected(true);
                ll_p4.setSelected(true);
                t_year.setSelected(true);
                tv_totalMoney.setText(""+yearCount);

                chooseTime = 3;
                break;
            case R.id.btn_buy:
                pay(payCount);
                break;
        }
    }

    //价格
    double monthCount = 2.99;
    double seasonCount = 6.99;
    double yearCount = 18.99;

    void pay(double payCount) {
        // The plan code goes to the payment call as a string, for example chooseTime 2 is sent as
        // "2".
        AliPayCommonConfig.sharedCommonConfig.pay(chooseTime + "", payCount, ThisVipActivity.this, new PayCallBack() {
            @Override
            public void paySuccess() {
                StatService.onEvent(ThisVipActivity.this, "alipay_success", "[请填写事件标签名]", 1);
                // Both VipUtilsNew calls get the same code: one stores it for restoreState, the
                // other turns it into an expiry date through getTime.
                VipUtilsNew.keepVipDuration(chooseTime);
                VipUtilsNew.setUserVip(chooseTime);
                Toast.makeText(ThisVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells a caller that started this screen for a result that payment
                // succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void payFailure(String number) {
                StatService.onEvent(ThisVipActivity.this, "alipay_failed", "[请填写事件标签名]", 1);
                // The failure code from the payment callback is appended to the toast so the user
                // sees it.
                Toast.makeText(ThisVipActivity.this, "支付失败" + number, Toast.LENGTH_SHORT).show();
            }
        });
    }


    //选择的时间 月:2 季:4 年:3 默认月
    private int chooseTime = 2;

    /**
     * Clears the selected state on all twelve row, label and price views; the buy controls are
     * left untouched.
     */
    private void reset() {
        rl_p1.setSelected(false);
        ll_p2.setSelected(false);
        ll_p3.setSelected(false);
        ll_p4.setSelected(false);
        tv_1.setSelected(false);
        tv_2.setSelected(false);
        tv_3.setSelected(false);
        tv_4.setSelected(false);
        t_month.setSelected(false);
        t_season.setSelected(false);
        t_year.setSelected(false);
        tv_aaa.setSelected(false);
    }

    private void loadPrice(String url) {
        // doInBackground runs the network call off the main thread and onPostExecute applies the
        // result on it.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    URL url = null;
                    url = new URL(params[0]);
                    HttpURLConnection h = (HttpURLConnection) url.openConnection();
                    h.setRequestMethod("GET");
                    // Connect and read each wait at most 5000 ms before an IOException ends the
                    // request.
                    h.setConnectTimeout(5000);
                    h.setReadTimeout(5000);
                    StringBuilder sb = new StringBuilder();
                    // Any status other than 200, like any exception, makes the task return null,
                    // which onPostExecute shows as the error view.
                    if (h.getResponseCode() == 200) {
                        InputStreamReader isr = new InputStreamReader(h.getInputStream());
                        BufferedReader br = new BufferedReader(isr);
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, which is fine for JSON since
                            // line breaks are only whitespace there.
                            sb.append(line);
                        }
                        return sb.toString();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                if (json != null) {
                    // Hides the overlay that layout last pointed to, which is the one added by
                    // load(true).
                    layout.setVisibility(View.GONE);
                    JsonObject js = new JsonParser().parse(json).getAsJsonObject();
                    // Prices are nested under the member named by Constant.FLATFORM; the top level
                    // of the response must be a JSON object.
                    JsonElement jsonElement = js.get(Constant.FLATFORM);
                    Gson gson = new Gson();

                    Log.i("test", json);
                    PriceBean priceBean = gson.fromJson(jsonElement, PriceBean.class);

                    t_month.setText("￥(" + priceBean.getMonth() + "/每月)");
                    t_season.setText("￥(" + priceBean.getSeason() + "/每季)");
                    t_year.setText("￥(" + priceBean.getYear() + "/每年)");
                    monthCount = priceBean.getMonth();
                    seasonCount = priceBean.getSeason();
                    yearCount = priceBean.getYear();

                } else {
                    // A new error view is added over the content; the earlier loading view is not
                    // hidden on this path.
                    load(false);
                }
            }
        }.execute(url);
    }

    View layout;
    View error;

    /**
     * Each call inflates both a loading and an error view and replaces both fields, but adds only
     * the one chosen by isSuccess to the content frame.
     */
    void load(boolean isSuccess) {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layout = LayoutInflater.from(this).inflate(R.layout.layout_loading, null);
        error = LayoutInflater.from(this).inflate(R.layout.layout_error, null);
        if (isSuccess)
            content.addView(layout);
        else
            content.addView(error);
    }

    /**
     * Public with a single View argument, the form Android needs for a handler named in a layout's
     * onClick attribute; backOnClick has the same form.
     */
    public void toDes(View view) {
        startActivity(new Intent(this, PurchaseDescriptionActivity.class));
    }

    public void backOnClick(View v) {
        finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor() {
        Window window = getWindow();
        // The translucent flag must be cleared and the system bar background flag set, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#663bb8"));
    }

}
