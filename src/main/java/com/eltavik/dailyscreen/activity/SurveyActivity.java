/*
 * Shows a survey web page in a WebView and closes itself when the page reaches certain addresses.
 * onCreate loads the page with JavaScript, DOM storage, cache-first loading and zoom turned on,
 * and MyWebViewClient shows a LoadToast while each page loads. A static WenjuanSuccessPresent
 * callback, set through setOnSuccessPresent, is told when a request matching the success pattern
 * passes through the WebView, just before the activity finishes. present starts the activity from
 * a given Context.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cysano.common.BaseActivity;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.DisplayUtil;

import net.steamcrafted.loadtoast.LoadToast;

public class SurveyActivity extends BaseActivity {

    private WebView webView;

    private String wenjuanUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.activity_survey);
        webView = (WebView) findViewById(R.id.webView);
        wenjuanUrl = "https://www.wenjuan.in/s/FfqUnaO/";
        webView.loadUrl(wenjuanUrl);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        //是否支持javascript
        webSettings.setJavaScriptEnabled(true);
        //是否开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //是否使用一个宽视角的显示上下文（WebView）(例如，一个META标签的“viewport”属性的HTML)
        webSettings.setUseWideViewPort(true);

        //是否按正常显示比例显示页面，设置成true，当页面宽度大于WebView的显示宽度时，会缩放适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);

        //是否支持变焦
        webSettings.setSupportZoom(true);
        //是否提供缩放按钮
        webSettings.setBuiltInZoomControls(true);
        //是否显示缩放按钮，仅在BuiltInZoomControls设置为true时有效
        webSettings.setDisplayZoomControls(false);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置可让WebView访问文件
        webSettings.setAllowFileAccess(true);
        //设置可让javascript自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");

    }

    @Override
    public String[] getAdType() {
        return new String[0];
    }

    @Override
    public RelativeLayout getBannerView() {
        return null;
    }

    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    /**
     * Static, so it outlives any one activity instance and stays set until it is replaced.
     */
    private static WenjuanSuccessPresent mPresent;

    public interface WenjuanSuccessPresent {
        void onSuccessfulPresent(SurveyActivity activity);
    }

    public static void setOnSuccessPresent(WenjuanSuccessPresent successPresent) {
        mPresent = successPresent;
    }

    public static void present(Context context) {
        Intent intent = new Intent(context, SurveyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * A new toast is made on every page start, and onPageFinished marks the latest one as
         * successful.
         */
        private LoadToast loadToast;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadToast = new LoadToast(SurveyActivity.this);
            loadToast.setTranslationY(DisplayUtil.dip2px(SurveyActivity.this, 48));
            loadToast.setBackgroundColor(getResources().getColor(R.color.load_toast_bg_color));
            loadToast.setTextColor(getResources().getColor(android.R.color.white));
            loadToast.setText(getString(R.string.loading));
            loadToast.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Relies on onPageStarted having run first to create the toast.
            loadToast.success();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("问卷", "shouldOverrideUrlLoading:     " + url);
            // A navigation whose URL contains this fragment ends the survey screen. Returning true
            // keeps the WebView from loading it.
            if (url.contains("display/dc/?project")) {
                SurveyActivity.this.finish();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Any resource request whose URL contains this fragment counts as a finished survey:
            // the callback runs if one is set and the activity finishes. The super result still
            // lets the request itself go ahead.
            if (url.contains("s?z=wenjuan&c=1")) {
                if (mPresent != null) {
                    mPresent.onSuccessfulPresent(SurveyActivity.this);
                }
                SurveyActivity.this.finish();
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Only the back icon is handled, and it behaves like the system back key.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_iv_back) {
            onBackPressed();
        }
    }
}
