package com.w38s;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import session.AppSession;

/**
 * A screen that shows one page of the site, with the app's bridge on it. Each screen names its page.
 */
public abstract class SitePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        AppSession.getInstance(this).loadWebView(this, webView, getPagePath());
    }

    /**
     * The site path of this screen's page.
     */
    protected abstract String getPagePath();
}
