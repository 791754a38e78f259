/*
 * Exercises ProductChoicesDialog inside a Robolectric MainActivity by showing it from a JSON
 * description and clicking its list items and buttons. show() builds and displays the dialog and
 * stores the bottom sheet in the sheet field. item(), assertSelected() and the tests read that
 * field, so show or submit must run first. submit() takes the usual order path: it queues a reply
 * on the per-test TestSite, selects the first item, presses the positive button and waits for the
 * reply. The tests then check what each kind of reply leads to: the posted form, a started screen,
 * a toast colour, or repeated requests.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.tembakpaketdata.app.R;
import com.w38s.MainActivity;
import com.w38s.TransactionDetailsActivity;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.TestSite;
import session.AppSession;

@RunWith(RobolectricTestRunner.class)
public class ProductChoicesDialogTest {

    /**
     * JUnit creates a fresh instance for every test, so each test gets its own started
     * MainActivity and its own TestSite, which stopSite closes afterwards.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final TestSite site = new TestSite();
    private BottomSheetDialog sheet;

    /**
     * Declared to throw because field initializers, such as creating the TestSite, may only throw
     * checked exceptions that every constructor declares.
     */
    public ProductChoicesDialogTest() throws Exception {
    }

    @After
    public void stopSite() {
        site.close();
    }

    /**
     * Uses single quotes, which org.json accepts. The url argument is spliced in whole with its
     * trailing comma, so an empty string leaves the url key out entirely. The first item has an
     * HTML description and the second an empty one, and the selection checks rely on both.
     */
    private String data(String url) {
        return "{'title': 'Pilih paket', 'message': '<b>Satu</b> saja', " + url + " 'button': {'order_negative': 'Batal', 'order_positive': 'Pesan'},"
                + " 'items': [{'id': '11', 'name': 'Paket A', 'description': 'Kuota <i>1 GB</i>', 'price': 'Rp1.000'},"
                + " {'id': '12', 'name': 'Paket B', 'description': '', 'price': 'Rp2.000'}]}";
    }

    /**
     * The 5 given to the constructor comes back as transaction_id in the posted form. Idling runs
     * the work queued on the main looper, so the bottom sheet is already the latest dialog when it
     * is stored in sheet.
     */
    private ProductChoicesDialog show(String data) throws Exception {
        ProductChoicesDialog dialog = new ProductChoicesDialog(activity, 5, new JSONObject(data)).show();
        shadowOf(Looper.getMainLooper()).idle();
        sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        return dialog;
    }

    /**
     * Idles first because findViewHolderForAdapterPosition yields null for a position not yet laid
     * out, and the itemView access would then throw a NullPointerException.
     */
    private View item(int position) {
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A selected card has a primary-colour stroke and an unselected one a gray stroke. The body is
     * expected to show only for a selected first item; the second item, whose description is
     * empty, keeps its body hidden even when selected.
     */
    private void assertSelected(int position, boolean selected) {
        View card = item(position);
        int stroke = activity.getColor(selected ? R.color.colorPrimary : R.color.gray);
        assertEquals(stroke, ((MaterialCardView) card).getStrokeColor());
        assertEquals(selected && position == 0, card.findViewById(R.id.body).getVisibility() == View.VISIBLE);
    }

    /**
     * The toast must carry a custom view with a plain colour background, and that colour reflects
     * the reply's status.
     */
    private static void assertToast(String text, int color) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(color, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
    }

    /**
     * A null reply queues nothing, and the test of other replies expects an HTTP 500 toast in that
     * case. The progress dialog must be up right after the click, before awaitReply lets the reply
     * arrive.
     */
    private ProductChoicesDialog submit(String reply) throws Exception {
        if (reply != null) {
            site.replies.add(reply);
        }
        ProductChoicesDialog dialog = show(data("'url': '" + site.url("choice") + "',"));
        item(0).performClick();
        sheet.findViewById(R.id.sButton1).performClick();
        assertTrue(dialog.hasProgressDialog() && ShadowDialog.getLatestDialog().isShowing());
        TestSite.awaitReply();
        return dialog;
    }

    @Test
    public void showsTheChoicesAndMovesTheSelection() throws Exception {
        show(data(""));
        assertEquals("Pilih paket", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        // The message's HTML tags are rendered, so only their text remains.
        assertEquals("Satu saja", ((TextView) sheet.findViewById(R.id.message)).getText().toString());
        assertEquals("Rp2.000", ((TextView) item(1).findViewById(R.id.price)).getText().toString());

        // A click toggles a card: a second click on the first item clears it. Selecting the second
        // item afterwards clears the first, so at most one item stays selected.
        item(0).performClick();
        assertSelected(0, true);
        assertEquals("Kuota 1 GB", ((TextView) item(0).findViewById(R.id.description)).getText().toString());
        item(0).performClick();
        assertSelected(0, false);
        item(0).performClick();
        item(1).performClick();
        assertSelected(0, false);
        assertSelected(1, true);

        // The negative button dismisses the sheet.
        sheet.findViewById(R.id.sButton2).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void submitNeedsAUrlAndASelection() throws Exception {
        ProductChoicesDialog dialog = show(data(""));
        // Without a url the dialog still opens but shows the org.json missing-key message as a
        // toast, and the positive button then starts no request even with an item selected.
        assertEquals("No value for url", ShadowToast.getTextOfLatestToast());
        item(0).performClick();
        sheet.findViewById(R.id.sButton1).performClick();
        assertFalse(dialog.hasProgressDialog());
        // The show-list label falls back to a fixed text unless button.show_list gives one, and it
        // can be read from a dialog that was never shown.
        assertEquals("TAMPILKAN DAFTAR", dialog.getShowListLabel());
        assertEquals("Daftar", new ProductChoicesDialog(activity, 5, new JSONObject("{'button': {'show_list': 'Daftar'}}")).getShowListLabel());

        show(data("'url': '" + site.url("choice") + "',"));
        sheet.findViewById(R.id.sButton1).performClick();
        // With a url but nothing selected, the positive button only warns in the danger colour.
        // The short sleep gives any stray background request time to reach the site before posts
        // is checked.
        assertToast("Silakan pilih item terlebih dahulu!", activity.getColor(R.color.danger));
        Thread.sleep(100);
        assertTrue(site.posts.isEmpty());
    }

    @Test
    public void aTransactionIdOpensItsDetails() throws Exception {
        // The stored credentials are posted along with the transaction id and the chosen item's
        // id.
        AppSession.getInstance(activity).getPreferences().edit().putString("username", "budi").putString("password", "rahasia").apply();
        submit("{'success': true, 'transaction_id': 77}");

        assertEquals(Map.of("path", "/choice", "transaction_id", "5", "id", "11", "username", "budi", "password", "rahasia"), site.posts.get(0));
        // A transaction_id in the reply, here 77, opens TransactionDetailsActivity with that id as
        // an int extra and closes the sheet.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(77, details.getIntExtra("id", 0));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void otherRepliesOpenTheLinkOrShowTheMessage() throws Exception {
        // Each submit shows a new dialog and queues one reply, so the replies are answered in
        // turn. A redirect_url is opened as the started intent's data.
        submit("{'success': true, 'redirect_url': 'https://example.org/bayar'}");
        assertEquals("https://example.org/bayar", shadowOf(activity).getNextStartedActivity().getDataString());

        // A message given as an array carries the toast text and a status code; code 2 gives the
        // warning colour. An unsuccessful reply with a plain string message gives the danger
        // colour.
        submit("{'success': true, 'message': ['Diproses', 2]}");
        assertToast("Diproses", activity.getColor(R.color.warning));
        assertFalse(sheet.isShowing());

        submit("{'success': false, 'message': 'Stok habis'}");
        assertToast("Stok habis", activity.getColor(R.color.danger));

        // With nothing queued, the HTTP status line becomes the toast text in the danger colour.
        submit(null);
        assertToast("HTTP 500 Internal Server Error", activity.getColor(R.color.danger));
    }

    /**
     * A reply with no transaction, link or message causes the request to be sent again after a
     * delay of at most five seconds, and dismissProgress ends that repetition.
     */
    @Test
    public void aReplyWithNothingToShowIsResentUntilDismissProgress() throws Exception {
        // Two empty replies are queued, one here and one by submit, so the first resend also gets
        // an empty reply.
        site.replies.add("{'success': true}");
        ProductChoicesDialog dialog = submit("{'success': true}");
        assertEquals(1, site.posts.size());

        // Advancing the looper clock fires the delayed resend. Calling dismissProgress right after
        // does not stop that request, which is already sent, so its reply is the second post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        dialog.dismissProgress();
        TestSite.awaitReply();
        assertEquals(2, site.posts.size());

        // After dismissProgress the empty reply schedules nothing: five more seconds bring no
        // third post and no toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(200);
        assertEquals(2, site.posts.size());
        assertNull(ShadowToast.getLatestToast());

        // These are posts three and four. The resend finds no reply queued, yet once
        // dismissProgress has been called its answer shows no toast.
        dialog = submit("{'success': true}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        dialog.dismissProgress();
        TestSite.awaitReply();
        assertNull(ShadowToast.getLatestToast());

        // Dismissing before the delay elapses prevents any resend, so this submit adds one post: 2
        // + 2 + 1 = 5 in all.
        submit("{'success': true}").dismissProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(200);
        assertEquals(5, site.posts.size());
    }
}
