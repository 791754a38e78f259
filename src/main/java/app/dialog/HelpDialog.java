/*
 * Shows a help page inside a bottom sheet WebView. showHelp inflates the layout, sets it as the
 * sheet's content and shows the sheet. The page is loaded only from the show listener, where
 * loadHelpPage attaches a HelpWebViewClient that swaps the progress bar for the page and closes
 * the sheet if the page itself fails.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tembakpaketdata.app.R;

import session.AppSession;

public class HelpDialog extends BottomSheetDialog {

    Activity activity;

    public HelpDialog(Activity activity) {
        super(activity);

        this.activity = activity;
    }

    private void loadHelpPage(WebView webView, AppSession session, String url, ProgressBar progressBar, DialogInterface dialogInterface) {
        // Resize mode lets the keyboard shrink the window, so fields on the help page are not
        // hidden behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The client is attached before loadUrl so the first page's callbacks already reach it.
        webView.setWebViewClient(new HelpWebViewClient(this, session, url, progressBar, webView));
        session.setupWebView(activity, webView);
        webView.loadUrl(session.buildUrl(url));
    }

    public void showHelp(String url) {
        final AppSession session = AppSession.getInstance(activity);
        final View view = View.inflate(activity, R.layout.custom_help_dialog, null);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final WebView webView = view.findViewById(R.id.webView);

        super.setContentView(view);
        super.setOnShowListener(dialogInterface -> loadHelpPage(webView, session, url, progressBar, dialogInterface));

        show();
    }
}
