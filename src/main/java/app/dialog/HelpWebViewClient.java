package app.dialog;

import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import session.AppSession;

/**
 * Shows the page once it has loaded. An error on any request, or any HTTP error response, closes
 * the dialog.
 */
class HelpWebViewClient extends WebViewClient {

    final HelpDialog helpDialog;
    final AppSession session;
    final String url;
    final ProgressBar bar;
    final WebView webView;

    HelpWebViewClient(HelpDialog helpDialog, AppSession session, String url, ProgressBar bar, WebView webView) {
        this.helpDialog = helpDialog;
        this.session = session;
        this.url = url;
        this.bar = bar;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        bar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        helpDialog.dismiss();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // HTTP authentication challenges are answered with the session's credentials.
        handler.proceed(session.getAuthUsername(), session.getAuthPassword());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        helpDialog.dismiss();
    }

    // Only the help page itself stays in the dialog; any other link closes it and is opened by the session.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The comparison ignores case and a trailing slash, so ".../help" and ".../HELP/" match.
        // openUrl receives the link with the slash added but its case unchanged.
        String compareUrl = session.resolveUrl(this.url).toLowerCase();

        if (!compareUrl.endsWith("/")) {
            compareUrl += "/";
        }

        if (!url.endsWith("/")) {
            url += "/";
        }

        if (url.toLowerCase().equals(compareUrl)) {
            return false;
        }

        helpDialog.dismiss();
        session.openUrl(url);

        return true;
    }
}
