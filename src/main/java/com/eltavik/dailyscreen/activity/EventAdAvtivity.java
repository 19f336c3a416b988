/*
 * Shows a full-screen web page in a WebView and picks the page address from the "type" intent
 * extra. onCreate must read the device id before it builds the address, because type 1 appends
 * that id to the query string. Only after that does it configure the WebView and load the page.
 * The close icon steps back through the WebView history and finishes the activity only when there
 * is no earlier page.
 */
package com.eltavik.dailyscreen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.AdMessageUtil;

public class EventAdAvtivity extends Activity {

    WebView wbCustomAd;
    ImageView ivClose;
    TextView tvTitle;


    private int type;   //0默认 1、2 打开不同的活动页面
    private String webUrl;
    private String device_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_ad);
        wbCustomAd = (WebView) findViewById(R.id.wb_custom_ad);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        //获取deviceid
        initDeviceId();
        //获取意图参数
        initIntent();
        //加载跳转页面
        setWebView();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wbCustomAd.canGoBack()){
                    wbCustomAd.goBack();
                }else{
                    finish();
                }
            }
        });



    }


    private void initIntent(){
        // This default address is kept when type is 0, when the extra is missing (getIntExtra then
        // returns 0), or for any value other than 1 or 2.
        webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=273678";
        type = getIntent().getIntExtra("type",0);
        switch (type){
            case 1:
                // This relies on initDeviceId having run first; without the permission device_id
                // is empty, so the query ends with "device_id=".
                webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=253437&device_id="+device_id;
                break;
            case 2:
                webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=273677";
                break;
        }
    }

    private void setWebView(){
        wbCustomAd.setWebChromeClient(new WebChromeClient());
        // setMixedContentMode exists only from API 21, so older devices keep their platform
        // default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            wbCustomAd.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wbCustomAd.getSettings().setJavaScriptEnabled(true);
        wbCustomAd.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }
        });

        wbCustomAd.loadUrl(webUrl);
    }


    //获取deviceid
    private void initDeviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is called only when the permission check passes; otherwise the id falls back
        // to an empty string.
        if(AdMessageUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE)){
            device_id = tm.getDeviceId();
        }else{
            device_id="";
        }
    }


}
