/*
 * Robolectric tests that build dialogs with AppAlertDialogBuilder on a fully set-up MainActivity.
 * They show the dialogs and drive their buttons, keys and list items, and each listener appends a
 * tag to events. Comparing events to an exact list checks both which listeners fired and their
 * order. The main looper is idled after clicks so that posted listener and dismiss work runs
 * before the assertions.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tembakpaketdata.app.R;
import com.w38s.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAlertDialogBuilderTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh activity and an empty
     * events list; setup() runs the activity through create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks post their listener and dismiss work to the main looper, and idle() runs it before
     * the caller asserts.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTextAndButtonsAndRunsTheListeners() {
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(activity);
        // The builder's context must carry this exact style, or dialogs would take the activity's
        // default theme.
        assertEquals(R.style.AlertDialogTheme, ((ContextThemeWrapper) builder.getContext()).getThemeResId());
        AlertDialog dialog = builder.setTitle("Judul").setMessage("Pesan").setIconResId(R.drawable.ic_info_outline_black_24dp)
                .setPositiveButton("Ya", (d, which) -> events.add("Ya"))
                .setNegativeButton("Tidak", (d, which) -> events.add("Tidak"))
                .setNeutralButton("Nanti", (d, which) -> events.add("Nanti"))
                .setCancelable(false)
                .setOnKeyListener((d, code, event) -> events.add("key " + code))
                .setOnDismissListener(d -> events.add("dismissed"))
                .create();
        dialog.show();

        assertEquals("Judul", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Pesan", text(dialog, android.R.id.message));
        // With cancelable false the back key is still handed to the key listener (code 4 is
        // KEYCODE_BACK), but the dialog stays open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button runs its own listener first and then the dismiss listener.
        assertEquals(List.of("key 4", "Nanti", "dismissed"), events);
        // The same dialog is shown again before each click, so every button adds its tag followed
        // by "dismissed".
        dialog.show();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        dialog.show();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("key 4", "Nanti", "dismissed", "Tidak", "dismissed", "Ya", "dismissed"), events);
    }

    @Test
    public void resourceFormsViewsAndItems() {
        TextView title = new TextView(activity);
        TextView content = new TextView(activity);
        AlertDialog dialog = new AppAlertDialogBuilder(activity).setCustomTitle(title).setView(content).setMessageResId(R.string.processing)
                .setPositiveButtonRes(R.string.close, null).setNegativeButtonRes(R.string.app_name, null).setNeutralButtonRes(R.string.processing, null)
                .create();
        dialog.show();
        // Both the custom title and the custom view must end up in the dialog window's view tree.
        assertTrue(title.getRootView() == dialog.getWindow().getDecorView() && content.getRootView() == title.getRootView());
        assertEquals(activity.getString(R.string.processing), text(dialog, android.R.id.message));
        assertEquals(activity.getString(R.string.close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.app_name), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        AlertDialog single = new AppAlertDialogBuilder(activity).setTitleResId(R.string.close)
                .setSingleChoiceItems(new CharSequence[]{"A", "B"}, 1, (d, which) -> events.add("single " + which)).create();
        single.show();
        ListView list = single.getListView();
        // The preselected index 1 must already be checked when the list is shown.
        assertEquals(1, list.getCheckedItemPosition());
        // Clicking position 0 reports "single 0" through the listener.
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.close), text(single, androidx.appcompat.R.id.alertTitle));

        AlertDialog multi = new AppAlertDialogBuilder(activity)
                .setMultiChoiceItems(new CharSequence[]{"A", "B"}, new boolean[]{false, true}, (d, which, checked) -> events.add("multi " + which + " " + checked)).create();
        multi.show();
        // Item 0 starts unchecked, so clicking it reports the new state as true.
        multi.getListView().performItemClick(null, 0, 0);

        AlertDialog adapted = new AppAlertDialogBuilder(activity)
                .setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"X", "Y"}), (d, which) -> events.add("adapter " + which)).create();
        adapted.show();
        // An adapter click reports position 1 and, once the looper runs, leaves the dialog closed,
        // unlike the single-choice list above.
        adapted.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("single 0", "multi 0 true", "adapter 1"), events);
        assertFalse(adapted.isShowing());
    }
}
