/*
 * present starts this screen with the page address in an intent extra. onCreate then makes a bare
 * WebView the whole content and loads that address.
 */
package com.cysano.common.feedback.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a policy page (privacy policy or user agreement) in a WebView.
 */
public class PrivacyPolicyWebActivity extends Activity {

    private static final String EXTRA_URL = "url";

    public static void present(Context activity, String url) {
        activity.startActivity(new Intent(activity, PrivacyPolicyWebActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
