/*
 * Builds a dialog with a progress spinner and its message side by side. The constructor is
 * package-private, so outside callers go through LoadingDialogBuilder. The builder keeps the
 * message (default "") and cancelability (default true) until build(), which creates a new dialog
 * each time but does not show it.
 */
package loading;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a progress spinner beside a message.
 */
public class LoadingDialog extends Dialog {

    LoadingDialog(Activity activity, String message, boolean cancelable) {
        super(activity);

        LinearLayout layout = new LinearLayout(activity);
        // A LinearLayout is horizontal by default, so the spinner sits left of the text, and both
        // are centred vertically.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        // The left padding alone separates the text from the spinner.
        text.setPadding(48, 0, 0, 0);
        layout.addView(text);

        setContentView(layout);
        // With false, the back key and outside touches no longer dismiss the dialog, so the caller
        // has to dismiss it.
        setCancelable(cancelable);
    }

    public static class LoadingDialogBuilder {

        private final Activity activity;
        private String message = "";
        private boolean cancelable = true;

        public LoadingDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(activity, message, cancelable);
        }
    }
}
