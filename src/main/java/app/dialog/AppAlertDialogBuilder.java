/*
 * Adapts a themed dialog builder so callers can use the familiar setter names of an alert-dialog
 * builder. Each setter passes its arguments unchanged to the matching with-method of
 * ThemedDialogBuilder and returns this instance. Calls therefore chain while keeping the
 * AppAlertDialogBuilder type. The theme is fixed once in the constructor, and create hands back
 * the AlertDialog built by the parent.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import builder.ThemedDialogBuilder;

import com.tembakpaketdata.app.R;

public class AppAlertDialogBuilder extends ThemedDialogBuilder {

    /**
     * Passes the AlertDialogTheme style to the parent, so every dialog built through this class
     * gets that theme; this constructor offers no way to choose another one.
     */
    public AppAlertDialogBuilder(Context context) {
        super(context, R.style.AlertDialogTheme);
    }

    /**
     * Narrowing the return type to this class lets a chain such as
     * setAdapter(...).setCancelable(false) continue without a cast.
     */
    @Override
    public AppAlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.withAdapter(adapter, listener);
        return this;
    }

    public AppAlertDialogBuilder setCancelable(boolean cancelable) {
        super.withCancelable(cancelable);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setCustomTitle(View view) {
        super.withCustomTitle(view);
        return this;
    }

    /**
     * Resource-id variants have separate names; the CharSequence forms go through the overrides
     * of the parent's setters.
     */
    public AppAlertDialogBuilder setTitleResId(int titleId) {
        super.withTitle(titleId);
        return this;
    }

    @Override
    public AlertDialog create() {
        // Delegates building to the parent. Because it returns the AlertDialog rather than the
        // builder, it ends a chain, so every setter has to come before it.
        return super.create();
    }

    @Override
    public AppAlertDialogBuilder setIcon(Drawable drawable) {
        super.withIcon(drawable);
        return this;
    }

    /**
     * Takes a drawable resource id and reaches the same overloaded withIcon as setIcon(Drawable);
     * the int argument selects the overload.
     */
    public AppAlertDialogBuilder setIconResId(int iconId) {
        super.withIcon(iconId);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setMessage(CharSequence message) {
        super.withMessage(message);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.withMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    /**
     * Same target as setPositiveButton, but takes a string resource instead of text.
     */
    public AppAlertDialogBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        super.withPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.withNegativeButton(text, listener);
        return this;
    }

    /**
     * Same target as setNegativeButton, but takes a string resource.
     */
    public AppAlertDialogBuilder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        super.withNegativeButton(resId, listener);
        return this;
    }

    /**
     * Text form of the neutral button; setNeutralButtonRes is the string-resource form, and both
     * reach the same overloaded withNeutralButton.
     */
    public AppAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.withNeutralButton(text, listener);
        return this;
    }

    /**
     * Hands the dismiss listener to the parent and returns this, so it can sit anywhere in a chain
     * before create.
     */
    public AppAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.withOnDismissListener(listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.withOnKeyListener(listener);
        return this;
    }

    public AppAlertDialogBuilder setNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        super.withNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.withPositiveButton(text, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        // Adapter form of the single-choice list; the checked index is forwarded unchanged,
        // exactly as in the text-array overload below.
        super.withSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.withSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /**
     * Resource-id counterpart of setMessage, following the ResId naming used by setTitleResId.
     */
    public AppAlertDialogBuilder setMessageResId(int messageId) {
        super.withMessage(messageId);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setTitle(CharSequence title) {
        super.withTitle(title);
        return this;
    }

    @Override
    public AppAlertDialogBuilder setView(View view) {
        // Custom content view; it is forwarded as given, and the parent decides how it combines
        // with a message or list.
        super.withView(view);
        return this;
    }
}
