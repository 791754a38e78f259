/*
 * Builds MainActivity through its full Robolectric lifecycle and checks its WebView: the home page
 * is loaded, JavaScript is enabled and a WebAppBridge is registered under Android.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.webbridge.WebAppBridge;

/**
 * Starts the app as the launcher does and prints what its screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheHomePageWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        Object bridge = page.getJavascriptInterface("Android");

        // The prints come before the assertions, so the loaded page and the interface class are
        // reported even when an assertion then fails.
        System.out.println("Page loaded: " + page.getLastLoadedUrl());
        System.out.println("JavaScript interface \"Android\": " + bridge.getClass().getName());
        assertEquals("http://localhost:8080/", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(bridge instanceof WebAppBridge);
    }
}
