package app.dialog;

import android.net.Uri;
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
 * Shows the page once it has loaded. An error or an HTTP error response for the page itself, not
 * for one of its resources, closes the dialog.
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
        if (request.isForMainFrame()) {
            helpDialog.dismiss();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Only the help page's own host gets the session's credentials; other hosts are refused.
        if (host.equals(Uri.parse(session.resolveUrl(this.url)).getHost())) {
            handler.proceed(session.getAuthUsername(), session.getAuthPassword());
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            helpDialog.dismiss();
        }
    }

    // Only the help page itself stays in the dialog; any other link closes it and is opened by the session.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The comparison ignores case and a trailing slash, so ".../help" and ".../HELP/" match.
        // openUrl receives the link as it was given.
        String link = url;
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
        session.openUrl(link);

        return true;
    }
}
