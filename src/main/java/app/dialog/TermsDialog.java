/*
 * The constructor builds the whole sheet: it inflates the layout, gives the WebView a client that
 * gates the agree button, prepares the WebView through the session and, when showTerms is true,
 * loads the terms page. Button handlers and the peek height are set only when the sheet is shown.
 * Each button closes the sheet before calling the TermsListener, which must be set by then.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tembakpaketdata.app.R;

import session.AppSession;

/**
 * Non-cancelable bottom sheet that shows the terms page. The user leaves it only through agree or
 * disagree, and agree is enabled only once a page has finished loading and is shown.
 */
public class TermsDialog extends BottomSheetDialog {

    public interface TermsListener {
        void onAgreed();

        void onDisagreed();
    }

    Activity activity;
    View contentView;
    WebView webView;
    TermsListener listener;
    /**
     * When false, the constructor loads nothing and leaves the progress layout visible; agree
     * stays disabled until a page loaded through getWebView finishes.
     */
    boolean showTerms;

    public TermsDialog(Activity activity, boolean showTerms) {
        super(activity);

        this.activity = activity;
        this.showTerms = showTerms;

        initialize();
    }

    private void initialize() {
        contentView = View.inflate(activity, R.layout.tos_bottomsheetdialog, null);
        View agreeButton = contentView.findViewById(R.id.agree);
        // Starts disabled; only onPageFinished can enable it.
        agreeButton.setEnabled(false);
        webView = contentView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Example: a page that loads normally leaves the WebView visible, so agree is
                // enabled. After a main-frame error the view is GONE, and the same callback keeps
                // agree disabled.
                contentView.findViewById(R.id.agree).setEnabled(webView.getVisibility() == View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page, not one of its resources, hides the view, and onPageFinished
                // then leaves agree disabled.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks every link navigation, so the sheet keeps showing the page
                // it loaded.
                return true;
            }
        });

        AppSession session = AppSession.getInstance(activity);

        session.setupWebView(activity, webView);
        if (showTerms) {
            // Hides the progress layout and removes the WebView's padding before loading the
            // session's tos page URL.
            contentView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
            webView.setPadding(0, 0, 0, 0);
            webView.loadUrl(session.getPageUrl("tos"));
        }

        super.setContentView(contentView);
        // Back presses and outside taps therefore do not close the sheet, leaving only the two
        // buttons.
        super.setCancelable(false);

        super.setOnShowListener(this::onSheetShown);
    }

    /**
     * Dismisses first and then notifies; setListener must have been called before either button is
     * tapped.
     */
    private void onDisagree(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
        listener.onDisagreed();
    }

    private void onAgree(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
        listener.onAgreed();
    }

    private void onSheetShown(DialogInterface sheet) {
        // Handlers are attached with the dialog that is actually showing, so their dismiss acts on
        // it.
        contentView.findViewById(R.id.disagree).setOnClickListener(v -> onDisagree(sheet, v));
        contentView.findViewById(R.id.agree).setOnClickListener(v -> onAgree(sheet, v));

        BottomSheetDialog dialog = (BottomSheetDialog) sheet;

        if (dialog.getWindow() != null) {
            // Clears the dim flag so the screen behind the sheet is not darkened.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the content height opens the sheet with all of its content
            // showing.
            behavior.setPeekHeight(contentView.getHeight());
        }
    }

    public View getContentView() {
        return contentView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setListener(TermsListener listener) {
        this.listener = listener;
    }
}
