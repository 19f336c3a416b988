/*
 * Shows a VIP purchase screen that fetches month, season and year prices as JSON from a URL, lets
 * the user pick a plan, and starts a payment once a description screen returns. onCreate picks one
 * of two layouts from the stored install date and the VIP state. init then colours the status bar,
 * binds views, starts the price download and highlights either the purchased plan or the default
 * season tile. Plan taps set chooseTime and payCount through onClick. purchaseOnClick or the promo
 * image open PurchaseDescriptionActivity with request code 100, and onActivityResult reads the
 * shared type field to call pay or payYear. A successful payment stores the plan as the VIP
 * duration and level, sets RESULT_OK and finishes.
 */
package com.eltavik.dailyscreen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThisVipActivityOld extends AppCompatActivity implements View.OnClickListener {
    static final String TAG = "ThisVipActivity";
    Button b_month;
    Button b_purchase;
    Button b_season;
    Button b_year;
    View error;
    FrameLayout f_month;
    FrameLayout f_month_layout;
    LinearLayout f_season;
    FrameLayout f_season_layout;
    LinearLayout f_year;
    FrameLayout f_year_layout;
    FrameLayout fl_title_bar;
    View layout;
    ScrollView scrollView;
    TextView t_month;
    TextView t_season;
    TextView t_year;
    TextView tv_purchase_description;
    TextView tv_season_less_pay;
    TextView tv_year_less_pay;
    View v_month;
    View v_season;
    View v_year;

    /**
     * Plan code sent to the payment call and stored on success: 2 is month, 3 is season and 4 is
     * year, the same codes restoreState compares getVipDuration against.
     */
    private int chooseTime = 2;
    /**
     * Amount pay() charges; onClick replaces it from the matching *Count field, and it is reset to
     * the month price once prices load.
     */
    private double payCount = 2.99;

    /**
     * Fallback prices used until loadPrice overwrites all three with the server values.
     */
    double monthCount = 2.99;
    double seasonCount = 6.99;
    double yearCount = 18.99;
    /**
     * Selects the payment onActivityResult runs: 1 (set by the promo image) leads to payYear, 0
     * (set by purchaseOnClick) leads to pay.
     */
    int type = 0;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date date = new Date();
        // The date is cut to the hour, so the comparison below has hour granularity; installDate
        // is "" when it was never stored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        String todaytDate = sdf.format(date);//当前时间
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        String installDate = preferences.getString("installDate", "");//安装时间
        // The promo layout appears only when compare_date returns -1 for the current hour against
        // the install date and the user is not yet VIP.
        if (VipUtilsNew.compare_date(todaytDate, installDate) == -1 && VipUtilsNew.getVipState() != 1) {
            setContentView(R.layout.activity_this_vip_old_temp);
            ImageView pay_temp = (ImageView) findViewById(R.id.pay_temp);
            pay_temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The promo image asks the description screen for a result and sets type to 1,
                    // so the answer is paid through payYear rather than the tile selection.
                    Intent intent = new Intent(ThisVipActivityOld.this, PurchaseDescriptionActivity.class);
                    intent.putExtra("type",1);
                    type = 1;
                    ThisVipActivityOld.this.startActivityForResult(intent, 100);
                }
            });
        } else {
            setContentView(R.layout.activity_this_vip_old);
        }

        // Runs for both layouts, so both must contain every id initViews looks up, because the
        // lookups are dereferenced without null checks.
        init();
    }

    private void init() {
        //设置沉浸式状态栏颜色
        setStatusBarColor();

        //初始化
        initViews();


        //根据当前购买状态获取相应的界面
        getState();
    }

    private void getState() {
        int state = VipUtilsNew.getVipState();//获取用户购买状态
        if (state == 1) {//已购买
            // A VIP user gets a read-only screen showing the stored plan; everyone else gets the
            // default highlight.
            restoreState();
        } else { //未购买
            initState();
        }
    }

    void restoreState() {
        //禁止点击
        f_month_layout.setEnabled(false);
        f_season_layout.setEnabled(false);
        f_year_layout.setEnabled(false);
        b_purchase.setEnabled(false);

        //设置成已购买状态
        b_purchase.setText("已购买");

        int selectState = VipUtilsNew.getVipDuration();//获取用户购买时长
        //设置选定购买价格
        if (selectState == 2) {
            b_month.setSelected(true);
            f_month.setSelected(true);
            t_month.setSelected(true);
            v_month.setSelected(true);
        }
        if (selectState == 3) {
            b_season.setSelected(true);
            f_season.setSelected(true);
            t_season.setSelected(true);
            v_season.setSelected(true);
            tv_season_less_pay.setSelected(true);

        }
        if (selectState == 4) {
            b_year.setSelected(true);
            f_year.setSelected(true);
            t_year.setSelected(true);
            v_year.setSelected(true);
            tv_year_less_pay.setSelected(true);
        }
    }

    void initState() {
        //选中季度
        v_season.setSelected(true);
        b_season.setSelected(true);
        f_season.setSelected(true);
        t_season.setSelected(true);
    }

    private void initViews() {
        //加载加载界面
        load(true);
        ImageView iv_loge = (ImageView) findViewById(R.id.iv_vip_logo);
        // The RESULT strategy caches the decoded, resized logo on disk rather than the raw
        // drawable.
        Glide.with(this)
                .load(R.drawable.pic)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(iv_loge);


        fl_title_bar = (FrameLayout) findViewById(R.id.fl_title_bar);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // setOnScrollChangeListener exists only from API 23, hence the version guard; the listener
        // itself does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });
        }

        v_month = findViewById(R.id.indicator_month);
        v_season = findViewById(R.id.indicator_season);
        v_year = findViewById(R.id.indicator_year);

        tv_purchase_description = ((TextView) findViewById(R.id.tv_purchase_description));

        f_month_layout = (FrameLayout) findViewById(R.id.fl_month_layout);
        f_season_layout = (FrameLayout) findViewById(R.id.fl_season_layout);
        f_year_layout = (FrameLayout) findViewById(R.id.fl_year_layout);

        f_month_layout.setOnClickListener(this);
        f_season_layout.setOnClickListener(this);
        f_year_layout.setOnClickListener(this);
        tv_purchase_description.setOnClickListener(this);

        f_month = (FrameLayout) findViewById(R.id.fl_month);
        f_season = (LinearLayout) findViewById(R.id.ll_season);
        f_year = (LinearLayout) findViewById(R.id.ll_year);

        b_month = (Button) findViewById(R.id.bt_month);
        b_season = (Button) findViewById(R.id.bt_season);
        b_year = (Button) findViewById(R.id.bt_year);

        t_month = (TextView) findViewById(R.id.tv_month);
        t_season = (TextView) findViewById(R.id.tv_season);
        t_year = (TextView) findViewById(R.id.tv_year);
        tv_season_less_pay = (TextView) findViewById(R.id.tv_season_less_pay);

        b_purchase = (Button) findViewById(R.id.bt_purchase);

        tv_year_less_pay = (TextView) findViewById(R.id.tv_year_less_pay);

        // Started last because onPostExecute writes into t_month, t_season and t_year, which must
        // be bound by then.
        loadPrice(getString(R.string.vip_price_url_old));

    }

    void load(boolean success) {
        // Adds the chosen view on top of android.R.id.content at full size, so it covers the
        // inflated layout.
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;


        // Both views are inflated on every call and the layout field is replaced each time, but
        // only the one matching success is attached.
        layout = LayoutInflater.from(this).inflate(R.layout.layout_loading, null);
        error = LayoutInflater.from(this).inflate(R.layout.layout_error, null);


        if (success)
            content.addView(layout);
        else
            content.addView(error);
    }

    private void loadPrice(String url) {
        // The download runs in doInBackground and the result is applied on the UI thread in
        // onPostExecute.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    URL url = new URL(params[0]);

                    HttpURLConnection h = (HttpURLConnection) url.openConnection();
                    h.setRequestMethod("GET");
                    // Five-second connect and read limits; a timeout surfaces as an IOException
                    // and ends in null.
                    h.setConnectTimeout(5000);
                    h.setReadTimeout(5000);

                    StringBuilder sb = new StringBuilder();
                    // Only an HTTP 200 body is returned. Lines are joined without separators,
                    // which keeps JSON intact, and any other status or exception returns null.
                    if (h.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStreamReader isr = new InputStreamReader(h.getInputStream());
                        BufferedReader br = new BufferedReader(isr);
                        String line = null;
                        while (null != (line = br.readLine())) {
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
                if (null != json) {
                    layout.setVisibility(View.GONE);
                    JsonObject js = (JsonObject) new JsonParser().parse(json).getAsJsonObject();
                    // The price object sits under the top-level key Constant.FLATFORM and is
                    // mapped into PriceBean by Gson.
                    JsonElement jsonElement = js.get(Constant.FLATFORM);
                    Gson gson = new Gson();
                    Log.i("test", json);
                    PriceBean priceBean = gson.fromJson(jsonElement, PriceBean.class);
                    t_month.setText("￥" + priceBean.getMonth() + "/每月");
                    t_season.setText("￥" + priceBean.getSeason() + "/每季");
                    t_year.setText("￥" + priceBean.getYear() + "/每年");
                    monthCount = priceBean.getMonth();
                    seasonCount = priceBean.getSeason();
                    yearCount = priceBean.getYear();
                    // Matches the default chooseTime of 2; for example, a server month price of
                    // 3.99 makes pay() charge 3.99 for plan "2" until another tile is tapped.
                    payCount = monthCount;
                } else {
                    // Any failure to fetch shows the error overlay; the fallback prices stay in
                    // effect.
                    load(false);
                }
            }
        }.execute(url);
    }

    public void backOnClick(View view) {
        finish();
    }

    public void purchaseOnClick(View view) {
        Intent intent = new Intent(this, PurchaseDescriptionActivity.class);

        startActivityForResult(intent, 100);
        // Reset to 0 so the description screen's result is paid with the tile selection via pay().
        type = 0;
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including the description link, so after a tile tap exactly that
        // one plan is highlighted.
        reset();

        int id = v.getId();
        switch (id) {
            case R.id.tv_purchase_description:

                // Opened without a result request, so returning from it starts no payment.
                startActivity(new Intent(this, PurchaseDescriptionActivity.class));
                break;
            case R.id.fl_month_layout:
                chooseTime = 2;
                payCount = monthCount;

                f_month.setSelected(true);
                b_month.setSelected(true);
                t_month.setSelected(true);
                v_month.setSelected(true);
                break;
            case R.id.fl_season_layout:
                chooseTime = 3;
                payCount = seasonCount;
                f_season.setSelected(true);
                b_season.setSelected(true);
                t_season.setSelected(true);
                v_season.setSelected(true);
                break;
            case R.id.fl_year_layout:
                chooseTime = 4;
                payCount = yearCount;
                f_year.setSelected(true);
                b_year.setSelected(true);
                t_year.setSelected(true);
                v_year.setSelected(true);
                break;
        }
    }

    /**
     * The season and year less-pay labels are not cleared here; only restoreState sets them.
     */
    void reset() {
        //取消选中
        //月
        f_month.setSelected(false);
        b_month.setSelected(false);
        t_month.setSelected(false);
        v_month.setSelected(false);
        //季
        f_season.setSelected(false);
        b_season.setSelected(false);
        t_season.setSelected(false);
        v_season.setSelected(false);

        //年
        f_year.setSelected(false);
        b_year.setSelected(false);
        t_year.setSelected(false);
        v_year.setSelected(false);

    }

    void pay() {
        // The plan code travels as a string ("2", "3" or "4") with payCount. On success the same
        // code is stored as both duration and VIP level before RESULT_OK and finish.
        AliPayCommonConfig.sharedCommonConfig.pay(chooseTime + "", payCount, this, new PayCallBack() {
            @Override
            public void paySuccess() {
                StatService.onEvent(ThisVipActivityOld.this, "alipay_success","[请填写事件标签名]",1);
                VipUtilsNew.keepVipDuration(chooseTime);
                VipUtilsNew.setUserVip(chooseTime);
                Toast.makeText(ThisVipActivityOld.this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void payFailure(String errorCode) {
                // On failure the error code is appended to the toast and the activity stays open
                // for another try.
                StatService.onEvent(ThisVipActivityOld.this, "alipay_failed","[请填写事件标签名]",1);
                Toast.makeText(ThisVipActivityOld.this, "支付失败" + errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    void payYear() {
        // Always charges plan "4" with the fixed amount 5, whatever prices were loaded or which
        // tile is selected.
        AliPayCommonConfig.sharedCommonConfig.pay(4 + "", 5, this, new PayCallBack() {
            @Override
            public void paySuccess() {
                StatService.onEvent(ThisVipActivityOld.this, "alipay_success","[请填写事件标签名]",1);
                VipUtilsNew.keepVipDuration(4);
                VipUtilsNew.setUserVip(4);
                Toast.makeText(ThisVipActivityOld.this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void payFailure(String errorCode) {
                StatService.onEvent(ThisVipActivityOld.this, "alipay_failed","[请填写事件标签名]",1);
                Toast.makeText(ThisVipActivityOld.this, "支付失败" + errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //设置状态栏颜色
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor() {
        Window window = getWindow();
        // Clearing translucency and allowing system-bar backgrounds are both needed for
        // setStatusBarColor to take effect; that call exists only from API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#663bb8"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the request-100 screen starts a payment, whatever the result code; type
        // decides which one.
        if (requestCode == 100) {
            if(type == 1){
                payYear();
            }else{
                pay();
            }
        }
    }
}
