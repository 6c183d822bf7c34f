/*
 * startActivity packs the address into the intent. onCreate builds the WebView with JavaScript
 * enabled and with a client that keeps navigation in-app, then loads that address. onKeyDown walks
 * back through the WebView's history before letting BACK reach the activity.
 */
package com.cyvolio.timealbum.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;

/**
 * Shows one web page full screen. Links open inside the same view, and BACK steps back through
 * the pages before it closes the screen.
 */
public class WebViewActivity extends TABaseActivity {
    /**
     * Intent extra key shared by startActivity and onCreate; both must use the same key.
     */
    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is off by default in a WebView, so pages that rely on scripts need this.
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded here, and returning true tells the WebView it was handled, so
                // no external browser is launched.
                view.loadUrl(url);
                return true;
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        XLLog.d(TAG, "load url = " + url);
        // A missing or empty extra leaves the page blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // At the first page, or for any other key, the base handling runs, which for BACK normally
        // closes the screen.
        return super.onKeyDown(keyCode, event);
    }
}
