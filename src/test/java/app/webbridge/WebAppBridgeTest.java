/*
 * Checks WebAppBridge as the page uses it, through the object registered under the name Android on
 * the WebView that MainActivity places first in its content view. Most tests call a bridge method
 * and read its effect from Robolectric: the next started intent, the latest toast or dialog, or
 * the page that a started screen loads. pageOf finds that page by building the screen from the
 * intent. Settings are written to the AppSession preferences, and the PIN test points the site_url
 * setting at a TestSite to capture the posted form.
 */
package app.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tembakpaketdata.app.R;
import com.w38s.ExitActivity;
import com.w38s.MainActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.TestSite;
import session.AppSession;

/**
 * The bridge as the page reaches it: the JavaScript interface on a screen's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeTest {

    /**
     * Each test gets a new activity and bridge. The session's preferences are where the tests put
     * the settings that the bridge reads.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebAppBridge bridge = bridgeOf(activity);
    private final AppSession session = AppSession.getInstance(activity);

    /**
     * Relies on the screen's WebView being the first child of the content frame, for the main
     * screen and for any screen started from a bridge intent.
     */
    private static WebView webViewOf(Activity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebAppBridge bridgeOf(Activity screen) {
        return (WebAppBridge) shadowOf(webViewOf(screen)).getJavascriptInterface("Android");
    }

    /**
     * Pops one started intent per call and returns null once none is left; the sheet test uses
     * that to show that closing starts nothing.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the screen of the intent and returns the page that it loads.
     */
    @SuppressWarnings("unchecked")
    private static String pageOf(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return shadowOf(webViewOf(Robolectric.buildActivity(screen, intent).setup().get())).getLastLoadedUrl();
    }

    private int color(int id) {
        return activity.getColor(id);
    }

    /**
     * A toast without a custom view counts as colour 0, which marks the plain toast that an
     * unknown status gives.
     */
    private static int toastColor() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void valuesFromTheCodeAndTheSettings() {
        // Version code, name and package are fixed values of the build under test.
        assertEquals(240313, bridge.getAppVersionCode());
        assertEquals("24.03.13 com.example.shop", bridge.getAppVersionName() + " " + bridge.getAppPackageName());
        assertFalse(bridge.isDarkMode());
        // Unset latitude and longitude each give an empty string, so their concatenation is empty.
        assertEquals("", bridge.getLatitude() + bridge.getLongitude());

        // The same bridge instance returns the new settings after the edit, so it reads the
        // preferences on each call.
        session.getPreferences().edit().putBoolean("dark_mode", true).putString("latitude", "-6.2").putString("longitude", "106.8").apply();
        assertTrue(bridge.isDarkMode());
        assertEquals("-6.2,106.8", bridge.getLatitude() + "," + bridge.getLongitude());
    }

    @Test
    public void showToastFollowsTheStatus() {
        // Each of the four statuses colours the toast; error uses the danger colour.
        Map<String, Integer> colors = Map.of("success", R.color.success, "warning", R.color.warning, "error", R.color.danger, "info", R.color.info);
        for (Map.Entry<String, Integer> status : colors.entrySet()) {
            bridge.showToast(status.getKey(), "Halo");
            assertEquals(color(status.getValue()), toastColor());
        }
        // Any other status shows the text in a plain toast without a coloured view.
        bridge.showToast("lain", "Biasa");
        assertEquals("Biasa", ShadowToast.getTextOfLatestToast());
        assertEquals(0, toastColor());
    }

    @Test
    public void pagesOpenTheirScreenWithTheId() throws Exception {
        // Each page method starts a screen whose WebView loads the matching site path with the
        // given id appended, for example 7 for product details.
        bridge.loginPage();
        assertEquals("http://localhost:8080/login", pageOf(started()));
        bridge.productDetailsPage(7);
        assertEquals("http://localhost:8080/product/7", pageOf(started()));
        bridge.transactionDetailsPage(8);
        assertEquals("http://localhost:8080/transaction/8", pageOf(started()));
        bridge.depositDetailsPage(9);
        assertEquals("http://localhost:8080/deposit/9", pageOf(started()));
        bridge.blogSinglePostPage(10);
        assertEquals("http://localhost:8080/blog/10", pageOf(started()));
    }

    @Test
    public void orderPageCarriesExactlyTheGivenExtras() throws Exception {
        // The last screen started is taken first.
        bridge.orderPage("p1", 3, "0812", "c9");
        // Calls with fewer arguments must not add empty extras for the missing ones.
        bridge.orderPage("p1", 3, "0812");
        bridge.orderPage("p1", 3);
        bridge.orderPage("p1");
        String[] keys = {"product_id", "provider_id", "phone", "customer_id"};
        String[] values = {"p1", "3", "0812", "c9"};
        // Taking from the end, given runs from the one-argument call up to the four-argument one.
        // For given 2 the extras are product_id and provider_id, and the order page's query
        // carries provider_id as the text 3.
        for (int given = 1; given <= 4; given++) {
            Intent intent = started();
            assertEquals(Set.of(Arrays.copyOf(keys, given)), intent.getExtras().keySet());
            Uri page = Uri.parse(pageOf(intent));
            assertEquals("/order", page.getPath());
            assertEquals(intent.getExtras().keySet(), page.getQueryParameterNames());
            for (int i = 0; i < given; i++) {
                assertEquals(values[i], page.getQueryParameter(keys[i]));
            }
        }
    }

    @Test
    public void editPinPostsThePinsAndShowsTheReply() throws Exception {
        try (TestSite site = new TestSite()) {
            // Pointing site_url at the TestSite sends the bridge's posts there, and the stored
            // credentials are expected back in the form.
            session.getPreferences().edit().putString("site_url", site.url("")).putString("username", "budi").putString("password", "rahasia").apply();
            site.replies.add("{'success': true, 'message': ['PIN diubah', 1]}");
            site.replies.add("{'success': false, 'message': 'PIN salah'}");

            // An empty current PIN is refused with a danger toast and no post. That is why the end
            // of the test counts only two posts for three attempts.
            changePin("", "4321");
            assertEquals("PIN tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
            assertEquals(color(R.color.danger), toastColor());
            changePin("1234", "4321");
            TestSite.awaitReply();
            assertEquals(Map.of("path", "/pin", "pin", "1234", "new_pin", "4321", "username", "budi", "password", "rahasia"), site.posts.get(0));
            // A message array with code 1 gives the success colour, and its first element is the
            // toast text.
            assertEquals("PIN diubah", ShadowToast.getTextOfLatestToast());
            assertEquals(color(R.color.success), toastColor());
            changePin("1234", "5555");
            TestSite.awaitReply();
            assertEquals("PIN salah", ShadowToast.getTextOfLatestToast());
            assertEquals(color(R.color.danger), toastColor());
            assertEquals(2, site.posts.size());
        }
    }

    /**
     * editPin shows an AlertDialog whose custom view holds one group of two fields: the current
     * PIN, then the new one. Idling after the positive click lets the toast appear. The caller
     * waits for a reply only when a post was expected.
     */
    private void changePin(String current, String next) {
        bridge.editPin();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(current);
        ((EditText) fields.getChildAt(1)).setText(next);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showAlertWithTextOrStatusView() {
        // With two arguments, a standard AlertDialog appears with a neutral close button and
        // cannot be cancelled.
        bridge.showAlert("Judul", "Pesan");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Judul", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Pesan", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Tutup", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(shadowOf(alert).isCancelable());

        // With a status, a custom dialog colours its header and picks an icon; an unknown status
        // falls back to the info colour and icon. Footer and button stay hidden in every case.
        String[] statuses = {"success", "warning", "error", "info", "lain"};
        int[] colors = {R.color.success, R.color.warning, R.color.danger, R.color.info, R.color.info};
        int[] icons = {R.drawable.ic_check_black_24dp, R.drawable.ic_warning_black_24dp, R.drawable.ic_close_black_24dp, R.drawable.ic_info_outline_black_24dp, R.drawable.ic_info_outline_black_24dp};
        for (int i = 0; i < statuses.length; i++) {
            bridge.showAlert("Judul", "Pesan", statuses[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(color(colors[i]), ((ColorDrawable) dialog.findViewById(R.id.header).getBackground()).getColor());
            assertEquals(icons[i], shadowOf(((ImageView) dialog.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            assertEquals("Pesan", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.footer).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.button).getVisibility());
            assertFalse(shadowOf(dialog).isCancelable());
        }
    }

    @Test
    public void getFavoritesListsTheVouchersInQueryOrder() {
        // With no rows the result is an empty JSON array.
        assertEquals("[]", bridge.getFavorites());
        // The rows are written through FavoritesDbHelper's own database, which is closed before
        // the bridge reads it.
        SQLiteDatabase db = new FavoritesDbHelper(activity).getWritableDatabase();
        int[][] rows = {{12, 2}, {7, 1}, {30, 2}};
        for (int[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("voucher_id", row[0]);
            values.put("last_order", row[1]);
            db.insert("favorites", null, values);
        }
        db.close();
        // The rows are (voucher_id, last_order): (12,2), (7,1) and (30,2). The expected order puts
        // the row with last_order 1 first and, of the two with 2, voucher 30 before 12.
        assertEquals("[7,30,12]", bridge.getFavorites());
    }

    @Test
    public void openUrlResolvesSitePaths() {
        // A path starting with a slash is resolved against the site address; a full address is
        // opened as given with ACTION_VIEW.
        bridge.openURL("/promo");
        assertEquals("http://localhost:8080/promo", started().getDataString());
        bridge.openURL("https://example.org/x");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/x", intent.getDataString());
    }

    private Dialog showSheet(boolean closable) {
        bridge.showBottomSheetDialog("Info", "info", closable);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void closableSheetKeepsItsLinksAndCloses() {
        // The two-argument form behaves as a closable sheet. It shows the title and its WebView
        // loads the given path from the site, with its own WebAppBridge under Android.
        bridge.showBottomSheetDialog("Info", "info");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WebView webView = sheet.findViewById(R.id.webView);
        assertEquals("Info", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        assertEquals("http://localhost:8080/info", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppBridge);
        // The client claims other links yet loads them in the sheet's own WebView, so they stay in
        // the sheet.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/lain"));
        assertEquals("http://localhost:8080/lain", shadowOf(webView).getLastLoadedUrl());

        // Back and the close button both dismiss a closable sheet without starting a screen.
        sheet.onBackPressed();
        assertFalse(sheet.isShowing());
        sheet = showSheet(true);
        sheet.findViewById(R.id.close).performClick();
        assertFalse(sheet.isShowing());
        assertNull(started());
    }

    @Test
    public void sheetThatIsNotClosableLeavesTheAppFromItsCloseButton() {
        // A sheet that is not closable ignores back, and its close button starts ExitActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set, which clears the task.
        Dialog sheet = showSheet(false);
        sheet.onBackPressed();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.close).performClick();
        Intent exit = started();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
