/*
 * Robolectric tests of HelpDialog on a set-up MainActivity. Each test calls showHelp, idles the
 * main looper, takes the dialog's WebView and its WebViewClient, then calls the client's callbacks
 * directly. The tests check the loaded address and the bridge, the swap from spinner to page, the
 * HTTP auth answers and the link handling. They also check that errors close the dialog only when
 * the error is for the page itself.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tembakpaketdata.app.R;
import com.w38s.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.TestSite;
import app.webbridge.WebAppBridge;
import session.AppSession;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    /**
     * Fields are rebuilt for each test, so every test starts with a new activity and an unshown
     * dialog.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final HelpDialog dialog = new HelpDialog(activity);
    private WebView webView;

    /**
     * Idling lets the work queued by showHelp run before the view and its client are looked up.
     */
    private WebViewClient showHelp() {
        dialog.showHelp("bantuan");
        shadowOf(Looper.getMainLooper()).idle();
        webView = dialog.findViewById(R.id.webView);
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheHelpPageAndKeepsOnlyItsOwnLinks() {
        // The credentials are stored before showHelp so that the auth callback below can answer
        // with them.
        AppSession.getInstance(activity).getPreferences().edit().putString("username", "budi").putString("password", "rahasia").apply();
        WebViewClient client = showHelp();
        ShadowWebView page = shadowOf(webView);
        // Only username and password are set in preferences, so the page address is built from the
        // site_url string resource.
        assertEquals("http://localhost:8080/bantuan", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("Android") instanceof WebAppBridge);

        // The page finishing must hide the progress bar and reveal the WebView.
        client.onPageFinished(webView, page.getLastLoadedUrl());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        String[] credentials = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username;
                credentials[1] = password;
            }

            @Override
            public void cancel() {
                credentials[0] = "cancelled";
            }
        };
        // A host other than the site's is refused; credentials[1] is never set, which is why the
        // expected text ends in "null".
        client.onReceivedHttpAuthRequest(webView, handler, "example.org", "site");
        assertEquals("cancelled null", credentials[0] + " " + credentials[1]);
        // For the site's own host the stored pair is passed to proceed.
        client.onReceivedHttpAuthRequest(webView, handler, "localhost", "site");
        assertEquals("budi rahasia", credentials[0] + " " + credentials[1]);

        // The help path with different case and a trailing slash still stays in the WebView (false
        // means no override).
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8080/BANTUAN/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8080/bantuan"));
        assertTrue(dialog.isShowing());
        // Any other path is taken over: the dialog closes and a VIEW intent for the full address,
        // query included, is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8080/Kontak?via=wa"));
        assertFalse(dialog.isShowing());
        assertEquals("http://localhost:8080/Kontak?via=wa", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRequestErrorForThePageClosesTheSheet() {
        WebViewClient client = showHelp();
        // The proxy built by TestSite.request answers false to every method, so isForMainFrame is
        // false and the resource error leaves the dialog open.
        client.onReceivedError(webView, TestSite.request(false), null);
        assertTrue(dialog.isShowing());
        client.onReceivedError(webView, TestSite.request(true), null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anHttpErrorForThePageClosesTheSheet() {
        WebViewClient client = showHelp();
        // As with request errors, only an HTTP error for the main frame closes the dialog.
        client.onReceivedHttpError(webView, TestSite.request(false), null);
        assertTrue(dialog.isShowing());
        client.onReceivedHttpError(webView, TestSite.request(true), null);
        assertFalse(dialog.isShowing());
    }
}
