/*
 * Wraps AlertDialog.Builder with a style resource fixed at construction and stores nothing of its
 * own. Each method forwards to the parent setter and returns this for chaining, so all dialog
 * settings stay in AlertDialog.Builder until create() or show(). Calling the same setter twice
 * keeps only the later value, as AlertDialog.Builder does.
 */
package builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog builder with a given theme. Each withX method applies AlertDialog.Builder's setX and
 * returns this builder, so a subclass can override setX and still reach the parent's setter.
 */
public class ThemedDialogBuilder extends AlertDialog.Builder {

    /**
     * AppCompat's builder wraps the context with this theme, so getContext() returns a
     * ContextThemeWrapper that carries this theme; the builder test checks that through
     * AppAlertDialogBuilder.
     */
    public ThemedDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Clicking an adapter item calls the listener with the item's position and then dismisses the
     * dialog; the builder test checks this for position 1.
     */
    public ThemedDialogBuilder withAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setAdapter(adapter, listener);
        return this;
    }

    /**
     * With false, the back key no longer dismisses the dialog, but the key still reaches an
     * OnKeyListener (the builder test sees "key 4").
     */
    public ThemedDialogBuilder withCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public ThemedDialogBuilder withCustomTitle(View view) {
        super.setCustomTitle(view);
        return this;
    }

    /**
     * The resource overloads resolve text in the builder's themed context, while the CharSequence
     * overloads use the text as given.
     */
    public ThemedDialogBuilder withTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    public ThemedDialogBuilder withTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    public ThemedDialogBuilder withIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    public ThemedDialogBuilder withIcon(int iconId) {
        super.setIcon(iconId);
        return this;
    }

    public ThemedDialogBuilder withMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    public ThemedDialogBuilder withMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    /**
     * checkedItems gives the initial state for each item, so its length has to match items;
     * AlertDialog updates it as the user toggles items.
     */
    public ThemedDialogBuilder withMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    public ThemedDialogBuilder withPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    public ThemedDialogBuilder withPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    public ThemedDialogBuilder withNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    public ThemedDialogBuilder withNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    public ThemedDialogBuilder withNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    public ThemedDialogBuilder withNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    /**
     * Runs on every dismissal, including the one after any button click, and again each time the
     * same dialog is shown and closed.
     */
    public ThemedDialogBuilder withOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    public ThemedDialogBuilder withOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.setOnKeyListener(listener);
        return this;
    }

    public ThemedDialogBuilder withSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    /**
     * checkedItem is the index that starts selected, for example 1 selects "B" in {"A", "B"}.
     */
    public ThemedDialogBuilder withSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /**
     * The view goes in the dialog's content area, below any message.
     */
    public ThemedDialogBuilder withView(View view) {
        super.setView(view);
        return this;
    }
}
