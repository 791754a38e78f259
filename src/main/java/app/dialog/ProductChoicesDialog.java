/*
 * Lets the user pick one product from a list sent by the server and submits that choice for an
 * existing transaction. show turns the JSON data into list rows, a title, an optional HTML message
 * and two labelled buttons inside a bottom sheet; the buttons get their handlers once the sheet is
 * shown. Submitting sends the selected item's id with the transaction id to the data's url. The
 * reply opens the transaction details, opens a redirect, shows a message, or triggers another
 * request five seconds later. While progressDialog is non-null, replies are acted on and polling
 * continues; dismissProgress nulls it and stops both.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.tembakpaketdata.app.R;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loading.LoadingDialog;
import session.AppSession;

import app.webbridge.ApiClient;
import app.webbridge.ToastHelper;

public class ProductChoicesDialog {

    /**
     * Keeps the choices in append order. Selection lives in each item's flag and changes only
     * through onSelectionChanged, which leaves at most one item selected; binding reads the flag
     * to pick colours and decide whether the description shows.
     */
    static class ProductChoicesAdapter extends RecyclerView.Adapter<ProductChoicesAdapter.ProductChoiceViewHolder> {

        /**
         * Null until setOnItemClickListener is called; bindItem checks it, so rows bound before
         * that get no click handler.
         */
        OnItemSelectedListener itemClickListener;

        ArrayList<ProductChoiceItem> items = new ArrayList<>();

        /**
         * Passes on only the position captured when the row was bound.
         */
        private void onItemClicked(int position, View view) {
            itemClickListener.onItemSelected(position);
        }

        public void addItem(final ProductChoiceItem data) {
            items.add(data);
            // Announces only the new last row, so existing rows are not rebound.
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Scans in order and returns the first selected item. It returns null when nothing is
         * selected, which onSubmit turns into an error toast.
         */
        public ProductChoiceItem getSelectedItem() {
            for (int i = 0; i < items.size(); i++) {
                ProductChoiceItem item = items.get(i);
                if (item.isSelected()) {
                    return item;
                }
            }

            return null;
        }

        public void bindItem(ProductChoiceViewHolder holder, int position) {
            ProductChoiceItem item = items.get(position);

            holder.nameView.setText(item.getName());
            holder.priceView.setText(item.getPrice());

            final MaterialCardView cardView = (MaterialCardView) holder.itemView;

            // Selected rows use the primary colour and show the description when it is non-empty.
            // Unselected rows use gray and always hide the body, so a recycled holder never keeps
            // another row's description.
            final int color;
            if (item.isSelected()) {
                color = holder.itemView.getContext().getResources().getColor(R.color.colorPrimary);
                cardView.setStrokeColor(color);
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    // Html.fromHtml with a mode flag exists from API 24 (N); older releases use
                    // the single-argument form.
                    holder.descriptionView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(item.getDescription()));
                    holder.bodyView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setText("");
                    holder.bodyView.setVisibility(View.GONE);
                }
            } else {
                color = holder.itemView.getContext().getResources().getColor(R.color.gray);
                cardView.setStrokeColor(color);
                holder.descriptionView.setText("");
                holder.bodyView.setVisibility(View.GONE);
            }

            // One colour drives the stroke, the icon tint and the divider, so a single flag change
            // restyles the whole card.
            holder.iconView.setImageTintList(ColorStateList.valueOf(color));
            holder.dividerView.setBackgroundColor(color);

            if (itemClickListener != null) {
                // Items are only ever appended, so the position captured by this lambda stays
                // valid for the row.
                holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
            }
        }

        @Override
        public ProductChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_choices_list_item, parent, false);
            return new ProductChoiceViewHolder(view);
        }

        public void setOnItemClickListener(OnItemSelectedListener listener) {
            this.itemClickListener = listener;
        }

        // Deselects the current item; selects the given one unless it was the one just deselected.
        public void onSelectionChanged(int position) {
            // Integer.MAX_VALUE is a sentinel that no real position equals, so when nothing was
            // selected the tapped item is always selected.
            int oldSelectionPosition = Integer.MAX_VALUE;
            for (int i = 0; i < items.size(); i++) {
                ProductChoiceItem item = items.get(i);
                if (item.isSelected()) {
                    item.setSelected(false);
                    items.set(i, item);
                    notifyItemChanged(i);
                    oldSelectionPosition = i;
                }
            }

            // Example: item 1 is selected and the user taps 1; it is cleared, oldSelectionPosition
            // is 1, and nothing is reselected, so a second tap toggles the selection off. Tapping
            // 0 instead clears item 1 and selects item 0, and both rows are rebound.
            if (oldSelectionPosition != position) {
                ProductChoiceItem item = items.get(position);
                item.setSelected(true);
                items.set(position, item);
                notifyItemChanged(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ProductChoiceViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Looks up each child view once per inflated row, so bindItem does no view lookups.
         */
        static class ProductChoiceViewHolder extends RecyclerView.ViewHolder {
            private final TextView descriptionView;
            private final LinearLayout bodyView;
            private final TextView priceView;
            private final ImageView iconView;
            private final View dividerView;
            private final TextView nameView;

            ProductChoiceViewHolder(View view) {
                super(view);

                nameView = view.findViewById(R.id.name);
                priceView = view.findViewById(R.id.price);
                iconView = view.findViewById(R.id.icon);
                bodyView = view.findViewById(R.id.body);
                dividerView = view.findViewById(R.id.divider);
                descriptionView = view.findViewById(R.id.description);
            }
        }

        /**
         * Receives the adapter position of the tapped row; show wires it straight to
         * onSelectionChanged.
         */
        interface OnItemSelectedListener {
            void onItemSelected(int index);
        }

        /**
         * Plain holder for one server product. Its strings are displayed as given, and selected
         * starts false.
         */
        static class ProductChoiceItem {

            private String description;
            private String name;
            private String price;
            private String id;
            private boolean selected;

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }

    private final Activity activity;
    private final int transactionId;
    /**
     * Server payload read by show, setupButtons and getShowListLabel; the keys used are items,
     * title, message, url and button.
     */
    private final JSONObject data;
    /**
     * Set by show; it must exist before any reply dismisses it.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Built lazily by sendTransaction and reused across polls. A null value also means replies are
     * ignored; see dismissProgress.
     */
    private LoadingDialog progressDialog;

    public ProductChoicesDialog(Activity activity, int transactionId, JSONObject data) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.data = data;
    }

    /**
     * Negative-button handler; the View parameter exists only to match the click-listener
     * signature.
     */
    private void dismissSheet(View view) {
        bottomSheet.dismiss();
    }

    /**
     * With no selection the user gets an error toast and nothing is sent.
     */
    private void onSubmit(ProductChoicesAdapter adapter, String url, View v) {
        ProductChoicesAdapter.ProductChoiceItem item = adapter.getSelectedItem();

        if (item == null) {
            ToastHelper.makeText(activity, "Silakan pilih item terlebih dahulu!", Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
        } else {
            sendTransaction(url, item);
        }
    }

    private void setupButtons(View view, MaterialButton negativeButton, MaterialButton positiveButton, ProductChoicesAdapter adapter, DialogInterface dialogInterface) {
        // Sets the sheet's peek height to the content height so the sheet opens with all of its
        // content visible; it needs the sheet's container, which is looked up through the shown
        // dialog.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(view.getHeight());
        }
        negativeButton.setOnClickListener(this::dismissSheet);

        // If url is missing, the error is toasted and the positive button gets no handler, so
        // tapping it does nothing.
        try {
            String url = this.data.getString("url");
            positiveButton.setOnClickListener(v -> onSubmit(adapter, url, v));
        } catch (JSONException e) {
            ToastHelper.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
        }
    }

    private void sendTransaction(final String url, final ProductChoicesAdapter.ProductChoiceItem item) {
        // One non-cancelable loading dialog is built and reused; repeated polls find it already
        // showing and leave it up.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage(activity.getString(R.string.processing)).setCancelable(false).build();
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        final AppSession session = AppSession.getInstance(activity);
        // The session's common request parameters are extended with this transaction's id and the
        // chosen product's id.
        Map<String, String> apiParams = session.getRequestParams();

        apiParams.put("transaction_id", String.valueOf(transactionId));
        apiParams.put("id", item.getId());

        ApiClient apiClient = new ApiClient(activity);
        apiClient.request(url, apiParams, new ApiClient.ApiCallback() {

            // Runs after the five-second delay and re-enters sendTransaction with the same url and
            // item, so each poll is a fresh request.
            private void resend(String url, ProductChoicesAdapter.ProductChoiceItem item) {
                // dismissProgress during the wait stops the polling.
                if (progressDialog != null) {
                    sendTransaction(url, item);
                }
            }

            private void postResend(String url, ProductChoicesAdapter.ProductChoiceItem item) {
                activity.runOnUiThread(() -> resend(url, item));
            }

            @Override
            public void onError(String errorMessage) {
                // A null progressDialog means dismissProgress has run, so the failure is dropped
                // without a toast.
                if (progressDialog == null) {
                    return;
                }

                progressDialog.dismiss();
                ToastHelper.makeText(activity, errorMessage, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            }

            @Override
            public void onSuccess(String result) {
                Toast toast;
                try {
                    JSONObject json = new JSONObject(result);

                    // When success is true, fields are checked in priority order: transaction_id,
                    // then redirect_url, then message. Absent keys fall back to 0, empty text and
                    // null respectively.
                    if (json.getBoolean("success")) {
                        String redirectUrl = json.has("redirect_url") ? json.getString("redirect_url") : "";
                        JSONArray message = json.has("message") ? json.getJSONArray("message") : null;
                        // This local shadows the transactionId field; 0 means the reply carried no
                        // id.
                        int transactionId = json.has("transaction_id") ? json.getInt("transaction_id") : 0;

                        // Checked after parsing but before any dialog or activity change, so a
                        // flow stopped by dismissProgress is not acted on.
                        if (progressDialog == null) {
                            return;
                        }

                        // A non-zero id closes both dialogs and opens the transaction details
                        // screen for that id.
                        if (transactionId != 0) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                            Intent intent = new Intent(activity, TransactionDetailsActivity.class);
                            intent.putExtra("id", transactionId);
                            activity.startActivity(intent);
                            return;
                        }

                        if (!redirectUrl.isEmpty()) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                            session.openUrl(redirectUrl);
                            return;
                        }

                        // Nothing to show yet: send the request again after five seconds.
                        if (message == null) {
                            // Example: a success reply with no transaction_id, no redirect_url and
                            // no message waits 5000 ms. resend then calls sendTransaction again if
                            // progressDialog is still set, and the loading dialog stays up across
                            // polls.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> postResend(url, item), 5000);
                            return;
                        }

                        progressDialog.dismiss();
                        bottomSheet.dismiss();

                        // message is read as an array: element 0 is the text and element 1 is the
                        // toast type passed to ToastHelper. A shorter array throws into the catch
                        // below. The loading dialog is dismissed here, but the field is not
                        // nulled.
                        toast = ToastHelper.makeText(activity, message.getString(0), Toast.LENGTH_SHORT, message.getInt(1));
                    } else {
                        if (progressDialog == null) {
                            return;
                        }

                        progressDialog.dismiss();
                        // When success is false, the message is a plain string and the bottom
                        // sheet stays open, so the user can choose again.
                        toast = ToastHelper.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR);
                    }

                    toast.show();
                } catch (JSONException e) {
                    if (progressDialog == null) {
                        return;
                    }

                    progressDialog.dismiss();
                    // Parse failures, including a missing success key, show the exception text as
                    // an error toast.
                    ToastHelper.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                }
            }
        });
    }

    public String getShowListLabel() {
        // Falls back to this built-in label when button or its show_list key is absent.
        String label = "TAMPILKAN DAFTAR";
        try {
            JSONObject button = data.getJSONObject("button");
            label = button.getString("show_list");
        } catch (JSONException ignored) {
        }

        return label;
    }

    /**
     * True from the first sendTransaction until dismissProgress; dismissing the loading dialog
     * inside a reply does not clear it.
     */
    public boolean hasProgressDialog() {
        return progressDialog != null;
    }

    /**
     * A missing required key throws before the sheet is created, so nothing is shown. The required
     * keys are items, each item's id, name, description and price, title, and
     * button.order_negative and button.order_positive. An empty description only keeps the row
     * body hidden.
     */
    public ProductChoicesDialog show() throws JSONException {
        final View view = View.inflate(activity, R.layout.product_choices_dialog, null);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final ProductChoicesAdapter adapter = new ProductChoicesAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Set before any item is added, so every row is bound with the click handler.
        adapter.setOnItemClickListener(adapter::onSelectionChanged);

        JSONArray products = this.data.getJSONArray("items");

        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);

            ProductChoicesAdapter.ProductChoiceItem item = new ProductChoicesAdapter.ProductChoiceItem();
            item.setId(product.getString("id"));
            item.setName(product.getString("name"));
            item.setDescription(product.getString("description"));
            item.setPrice(product.getString("price"));

            adapter.addItem(item);
        }

        final TextView title = view.findViewById(R.id.title);
        title.setText(this.data.getString("title"));

        // message is optional; when it is absent or empty, its view stays as inflated.
        if (this.data.has("message") && !this.data.getString("message").isEmpty()) {
            final TextView message = view.findViewById(R.id.message);
            message.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(this.data.getString("message"), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(this.data.getString("message")));
            message.setVisibility(View.VISIBLE);
        }

        MaterialButton negativeButton = view.findViewById(R.id.sButton2);
        negativeButton.setText(this.data.getJSONObject("button").getString("order_negative"));

        MaterialButton positiveButton = view.findViewById(R.id.sButton1);
        positiveButton.setText(this.data.getJSONObject("button").getString("order_positive"));

        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(view);
        // Buttons are wired only once the sheet is shown, because setupButtons needs the shown
        // dialog's container to set the peek height.
        bottomSheet.setOnShowListener(dialogInterface -> setupButtons(view, negativeButton, positiveButton, adapter, dialogInterface));
        bottomSheet.show();

        return this;
    }

    /**
     * Nulls the field after dismissing, so pending polls stop and late replies are ignored; the
     * next sendTransaction builds a new loading dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
