package session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.tembakpaketdata.app.R;
import com.w38s.OrderActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import app.webbridge.WebAppBridge;

/**
 * The app's one session: its preferences, the signed-in user and the site's addresses. The site's
 * address is the preference "site_url", or the string resource site_url when it is not set.
 */
public class AppSession {

    private static AppSession instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppSession(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppSession(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * A site path ("order", "/help") becomes an address on the site; an absolute address is kept.
     */
    public String resolveUrl(String path) {
        return URI.create(preferences.getString("site_url", context.getString(R.string.site_url))).resolve(path).toString();
    }

    public String getPageUrl(String name) {
        return resolveUrl("page/" + name);
    }

    public String buildUrl(String url) {
        return resolveUrl(url);
    }

    /**
     * The page's JavaScript reaches the app as window.Android.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setupWebView(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppBridge(activity), "Android");
    }

    public void loadWebView(Activity activity, WebView webView, String url) {
        setupWebView(activity, webView);
        webView.loadUrl(buildUrl(url));
    }

    public void openUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public String getAuthUsername() {
        return preferences.getString("username", "");
    }

    public String getAuthPassword() {
        return preferences.getString("password", "");
    }

    /**
     * The signed-in user's credentials, which every API request carries.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", getAuthUsername());
        params.put("password", getAuthPassword());
        return params;
    }

    public boolean isDarkMode() {
        return preferences.getBoolean("dark_mode", false);
    }

    public Intent getOrderIntent() {
        return new Intent(context, OrderActivity.class);
    }
}
