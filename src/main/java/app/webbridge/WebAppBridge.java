/*
 * Lets JavaScript running in a WebView call into the native app through methods marked as
 * JavaScript interfaces. The methods report app and session values, show toasts and dialogs, start
 * native screens by intent, and read favorites from SQLite as a JSON array string. Every method
 * uses the activity and session held from construction. JavaScript calls arrive off the main
 * thread, so the status dialog and the bottom sheet are posted to the UI thread with runOnUiThread
 * before any views are built.
 */
package app.webbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tembakpaketdata.app.R;
import com.w38s.BlogSinglePostActivity;
import com.w38s.DepositDetailsActivity;
import com.w38s.ExitActivity;
import com.w38s.LoginActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.TransactionDetailsActivity;

import org.json.JSONArray;

import app.dialog.AppAlertDialogBuilder;
import app.dialog.PinEditor;

import session.AppSession;

/**
 * One instance is tied to a single activity; every page, dialog and toast it opens uses that
 * activity as context.
 */
public class WebAppBridge {
	private final Activity activity;
	private final AppSession session;

	public WebAppBridge(Activity activity) {
		this.activity = activity;
		// The session is looked up once here, but several methods below call
		// AppSession.getInstance again rather than using this field.
		session = AppSession.getInstance(activity);
	}

	@JavascriptInterface
	public int getAppVersionCode() {
		return 240313;
	}

	@JavascriptInterface
	public String getAppPackageName() {
		return "com.example.shop";
	}

	@JavascriptInterface
	public String getAppVersionName() {
		return "24.03.13";
	}

	@JavascriptInterface
	public boolean isDarkMode() {
		return AppSession.getInstance(activity).isDarkMode();
	}

	@JavascriptInterface
	public String getLatitude() {
		// If no latitude has been stored, JavaScript receives an empty string rather than null;
		// getLongitude behaves the same way.
		return AppSession.getInstance(activity).getPreferences().getString("latitude", "");
	}

	@JavascriptInterface
	public String getLongitude() {
		return AppSession.getInstance(activity).getPreferences().getString("longitude", "");
	}

	@JavascriptInterface
	public void showToast(String status, String message) {
		int type;
		// Matching is exact and case-sensitive: "Success" or any unknown status falls through to
		// DEFAULT. A null status makes the switch throw NullPointerException.
		switch (status) {
			case "success":
				type = ToastHelper.SUCCESS;
				break;
			case "warning":
				type = ToastHelper.WARNING;
				break;
			case "error":
				type = ToastHelper.ERROR;
				break;
			case "info":
				type = ToastHelper.INFO;
				break;
			default:
				type = ToastHelper.DEFAULT;
				break;
		}
		ToastHelper.makeText(activity, message, Toast.LENGTH_SHORT, type).show();
	}

	@JavascriptInterface
	public void loginPage() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void productDetailsPage(int id) {
		Intent intent = new Intent(activity, ProductDetailsActivity.class);
		// The detail screens all receive the id as an int extra under the key "id".
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void transactionDetailsPage(int id) {
		Intent intent = new Intent(activity, TransactionDetailsActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void depositDetailsPage(int id) {
		Intent intent = new Intent(activity, DepositDetailsActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void blogSinglePostPage(int id) {
		Intent intent = new Intent(activity, BlogSinglePostActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void orderPage(String product_id, int provider_id, String phone, String customer_id) {
		// The four orderPage overloads share the session's order intent and differ only in how
		// many extras they add. An overload with fewer arguments simply leaves the missing keys
		// unset; it does not put null values in their place.
		Intent intent = AppSession.getInstance(activity).getOrderIntent();
		intent.putExtra("product_id", product_id);
		intent.putExtra("provider_id", provider_id);
		intent.putExtra("phone", phone);
		intent.putExtra("customer_id", customer_id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void orderPage(String product_id, int provider_id, String phone) {
		Intent intent = AppSession.getInstance(activity).getOrderIntent();
		intent.putExtra("product_id", product_id);
		intent.putExtra("provider_id", provider_id);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void orderPage(String product_id, int provider_id) {
		Intent intent = AppSession.getInstance(activity).getOrderIntent();
		intent.putExtra("product_id", product_id);
		intent.putExtra("provider_id", provider_id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void orderPage(String product_id) {
		Intent intent = AppSession.getInstance(activity).getOrderIntent();
		intent.putExtra("product_id", product_id);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void editPin() {
		new PinEditor(activity).show();
	}

	@JavascriptInterface
	public void showAlert(String title, String message) {
		new AppAlertDialogBuilder(activity)
				.setTitle(title)
				.setCancelable(false)
				.setMessage(message)
				.setNeutralButtonRes(R.string.close, WebAppBridge::onAlertClose)
				.show();
	}

	@JavascriptInterface
	public void showAlert(String title, String message, String status) {
		// Unlike the two-argument showAlert, this overload builds its dialog on the UI thread,
		// because it inflates a layout and styles it by status.
		activity.runOnUiThread(() -> showStatusDialog(title, status, message));
	}

	@JavascriptInterface
	@SuppressLint("Range")
	public String getFavorites() {
		JSONArray favorites = new JSONArray();
		FavoritesDbHelper dbHelper = new FavoritesDbHelper(activity);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows are sorted by last_order ascending, with ties broken by id descending. Only the
		// voucher_id column is returned, so two rows for voucher 12 and then one for voucher 7
		// yield "[12,12,7]".
		Cursor cursor = db.rawQuery("select * from favorites order by last_order, id desc", null);
		int row_count = cursor.getCount();
		// The loop runs row_count times instead of checking what moveToNext returns. An empty
		// table skips the loop, and the method returns "[]".
		cursor.moveToFirst();
		for (int i = 0; i < row_count; i++) {
			int voucher_id = cursor.getInt(cursor.getColumnIndex("voucher_id"));
			favorites.put(voucher_id);
			cursor.moveToNext();
		}
		cursor.close();
		// The cursor and database are closed before returning, so each call opens a fresh helper
		// and connection.
		db.close();
		return favorites.toString();
	}

	@JavascriptInterface
	public void openURL(String url) {
		// The URL from the page is first resolved by the session, for example against a base
		// address, and only then opened.
		session.openUrl(session.resolveUrl(url));
	}

	@JavascriptInterface
	public void showBottomSheetDialog(String title, String url) {
		// Sheets opened without the flag can be closed by the user.
		showBottomSheetDialog(title, url, true);
	}

	@JavascriptInterface
	public void showBottomSheetDialog(String title, String url, boolean is_closable) {
		activity.runOnUiThread(() -> showWebBottomSheet(title, url, is_closable));
	}

	/**
	 * A no-op listener: the close button does nothing more than the dialog builder already does.
	 */
	private static void onErrorClose(DialogInterface dialogInterface, int i) {}

	private static void onAlertClose(DialogInterface dialogInterface, int i) {}

	/**
	 * Reuses the error-dialog layout for every status. Both its footer and its inline button are
	 * hidden, so with cancelation off, the builder's neutral button is the only way to close the
	 * dialog.
	 */
	private void showStatusDialog(String title, String status, String message) {
		View dialog = View.inflate(activity, R.layout.dialog_error, null);
		RelativeLayout header = dialog.findViewById(R.id.header);
		TextView titleText = dialog.findViewById(R.id.title);
		ImageView iconImage = dialog.findViewById(R.id.icon);
		TextView messageText = dialog.findViewById(R.id.message);
		View footer = dialog.findViewById(R.id.footer);
		View closeButton = dialog.findViewById(R.id.button);
		titleText.setText(title);
		footer.setVisibility(View.GONE);
		switch (status) {
			case "success":
				header.setBackgroundColor(activity.getResources().getColor(R.color.success));
				iconImage.setImageResource(R.drawable.ic_check_black_24dp);
				break;

			case "warning":
				header.setBackgroundColor(activity.getResources().getColor(R.color.warning));
				iconImage.setImageResource(R.drawable.ic_warning_black_24dp);
				break;

			case "error":
				header.setBackgroundColor(activity.getResources().getColor(R.color.danger));
				iconImage.setImageResource(R.drawable.ic_close_black_24dp);
				break;

			// Info and any unrecognized status share the info colour and icon.
			case "info":
			default:
				header.setBackgroundColor(activity.getResources().getColor(R.color.info));
				iconImage.setImageResource(R.drawable.ic_info_outline_black_24dp);
				break;
		}
		messageText.setText(message);
		closeButton.setVisibility(View.GONE);
		new AppAlertDialogBuilder(activity)
				.setView(dialog)
				.setCancelable(false)
				.setNeutralButtonRes(R.string.close, WebAppBridge::onErrorClose)
				.show();
	}

	/**
	 * Runs from the show listener because the inflated view only has a real height once the dialog
	 * is laid out. Setting the peek height to that height makes the sheet open at the content's
	 * full height instead of the default peek.
	 */
	private void setupBottomSheet(View view, ImageButton button, boolean is_closable, DialogInterface dialog_interface) {
		BottomSheetDialog dialog = (BottomSheetDialog) dialog_interface;
		FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
		if (bottomSheet != null)
			BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
		// Closes the sheet when allowed, otherwise leaves the app
		button.setOnClickListener(v -> {
			if (is_closable)
				dialog.dismiss();
			else
				ExitActivity.exitApplication(activity);
		});
	}

	/**
	 * Loads every link in the same WebView and returns true, so navigation stays inside the sheet
	 * instead of going to another app.
	 */
	private class BottomSheetWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String client_url) {
			webView.loadUrl(client_url);
			return true;
		}
	}

	private void showWebBottomSheet(String title, String url, boolean is_closable) {
		View view = View.inflate(activity, R.layout.webapp_bottomsheetdialog, null);
		ImageButton button = view.findViewById(R.id.close);
		TextView title_view = view.findViewById(R.id.title);
		title_view.setText(title);
		WebView webView = view.findViewById(R.id.webView);
		webView.setWebViewClient(new BottomSheetWebViewClient());
		// The session loads the URL into the sheet's WebView; the client set on the line above is
		// already in place for that first navigation.
		session.loadWebView(activity, webView, url);
		BottomSheetDialog dialog = new BottomSheetDialog(activity);
		// A sheet that is not closable ignores the back key and taps outside it, so its close
		// button exits the app instead of dismissing the sheet.
		dialog.setCancelable(is_closable);
		dialog.setContentView(view);
		dialog.setOnShowListener(dialog_interface -> setupBottomSheet(view, button, is_closable, dialog_interface));
		dialog.show();
	}
}
