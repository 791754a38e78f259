/*
 * Shows a dialog with two masked numeric fields on the main thread and, on the positive button,
 * checks both are filled before posting them through ApiClient. The form is the session's
 * credential map plus "pin" and "new_pin", sent to "pin" resolved against the site address.
 * ApiClient hands the reply back on the main thread, where it is read as JSON and turned into a
 * toast. Callers only need show(), and every later step runs from the dialog's button.
 */
package app.dialog;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.AppSession;

import app.webbridge.ApiClient;
import app.webbridge.ToastHelper;

/**
 * Dialog that changes the user's PIN: the current PIN and the new one are posted to the site's
 * "pin" address with the session's request params.
 */
public class PinEditor {

    private final Activity activity;

    public PinEditor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fields are appended in call order, so the current-PIN field sits above the new-PIN one; the
     * number class with password variation gives a digit keyboard with masked input.
     */
    private EditText pinField(LinearLayout layout, String hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(field);
        return field;
    }

    /**
     * The page's bridge calls this off the main thread, so the dialog is built on it.
     */
    public void show() {
        activity.runOnUiThread(this::showDialog);
    }

    private void showDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 16, 48, 0);
        EditText currentPin = pinField(layout, "PIN saat ini");
        EditText newPin = pinField(layout, "PIN baru");

        // The field texts are read inside the click listener, not while the dialog is built, so
        // they hold what the user typed at the moment of the click.
        new AppAlertDialogBuilder(activity)
                .setTitle("Ubah PIN")
                .setView(layout)
                .setNegativeButton("Batal", null)
                .setPositiveButton("Simpan", (dialog, which) -> send(currentPin.getText().toString(), newPin.getText().toString()))
                .show();
    }

    private void send(String currentPin, String newPin) {
        // Only an empty string is rejected: a PIN of spaces passes this check and is sent.
        if (currentPin.isEmpty() || newPin.isEmpty()) {
            ToastHelper.makeText(activity, "PIN tidak boleh kosong!", Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            return;
        }

        AppSession session = AppSession.getInstance(activity);
        // getRequestParams builds a new HashMap on each call, so adding the PIN keys does not leak
        // into other requests.
        Map<String, String> params = session.getRequestParams();
        params.put("pin", currentPin);
        params.put("new_pin", newPin);

        // resolveUrl follows URI resolution against the site address, so a base without a trailing
        // slash has its last segment replaced by "pin".
        new ApiClient(activity).request(session.resolveUrl("pin"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                // Transport failures arrive here with the IOException text, such as "HTTP 500
                // ...", and so do the server and JSON failures routed below.
                ToastHelper.makeText(activity, errorMessage, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            }

            // As in ProductChoicesDialog: "message" is [text, type] on success, a text otherwise.
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which lands in the catch and is shown as an error toast.
                    if (json.getBoolean("success")) {
                        JSONArray message = json.getJSONArray("message");
                        // The second element picks the toast colour; ToastHelper falls back to a
                        // plain toast for a number outside its types.
                        ToastHelper.makeText(activity, message.getString(0), Toast.LENGTH_SHORT, message.getInt(1)).show();
                    } else {
                        // This calls the callback's own onError, so a refusal from the server
                        // looks the same to the user as a network error.
                        onError(json.getString("message"));
                    }
                } catch (JSONException e) {
                    onError(e.getMessage());
                }
            }
        });
    }
}
