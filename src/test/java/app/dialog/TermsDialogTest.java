/*
 * Tests TermsDialog inside a Robolectric MainActivity. show() builds the dialog, records each
 * listener answer in answers and idles the main looper so the dialog is on screen. The tests drive
 * the dialog's WebView by calling its WebViewClient callbacks directly, since no page really
 * loads. They check how those callbacks gate the agree button, the progress layout and the page's
 * visibility.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.tembakpaketdata.app.R;
import com.w38s.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.TestSite;

@RunWith(RobolectricTestRunner.class)
public class TermsDialogTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    private TermsDialog show(boolean showTerms) {
        TermsDialog dialog = new TermsDialog(activity, showTerms);
        dialog.setListener(new TermsDialog.TermsListener() {
            @Override
            public void onAgreed() {
                answers.add("agreed");
            }

            @Override
            public void onDisagreed() {
                answers.add("disagreed");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void agreeWaitsForThePageAndAnswersTheListener() {
        TermsDialog dialog = show(true);
        View content = dialog.getContentView();
        assertEquals("http://localhost:8080/page/tos", shadowOf(dialog.getWebView()).getLastLoadedUrl());
        // With terms shown, the progress layout is hidden at once, while the agree button stays
        // disabled until onPageFinished.
        assertEquals(View.GONE, content.findViewById(R.id.progressLayout).getVisibility());
        assertFalse(content.findViewById(R.id.agree).isEnabled());

        // Back does not close the dialog; only agree or disagree end it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        WebViewClient client = shadowOf(dialog.getWebView()).getWebViewClient();
        // The client claims other addresses by returning true, so the WebView does not navigate to
        // them by itself.
        assertTrue(client.shouldOverrideUrlLoading(dialog.getWebView(), "http://localhost:8080/lain"));
        client.onPageFinished(dialog.getWebView(), "http://localhost:8080/page/tos");
        assertTrue(content.findViewById(R.id.agree).performClick());
        assertFalse(dialog.isShowing());

        // A second dialog answers disagree, and answers keeps both calls in order.
        show(true).getContentView().findViewById(R.id.disagree).performClick();
        assertEquals(List.of("agreed", "disagreed"), answers);
    }

    @Test
    public void withoutTermsNothingLoadsAndALoadErrorHidesThePage() {
        TermsDialog dialog = show(false);
        // Without terms no URL is loaded and the progress layout stays visible.
        assertNull(shadowOf(dialog.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.getContentView().findViewById(R.id.progressLayout).getVisibility());

        WebViewClient client = shadowOf(dialog.getWebView()).getWebViewClient();
        // The error argument is null. Only the request from TestSite.request(true) hides the page,
        // and the later onPageFinished neither shows it again nor enables agree.
        client.onReceivedError(dialog.getWebView(), TestSite.request(false), null);
        assertEquals(View.VISIBLE, dialog.getWebView().getVisibility());
        client.onReceivedError(dialog.getWebView(), TestSite.request(true), null);
        client.onPageFinished(dialog.getWebView(), "http://localhost:8080/page/tos");
        assertEquals(View.GONE, dialog.getWebView().getVisibility());
        assertFalse(dialog.getContentView().findViewById(R.id.agree).isEnabled());
    }
}
