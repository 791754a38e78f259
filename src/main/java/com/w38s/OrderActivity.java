package com.w38s;

import android.net.Uri;
import android.os.Bundle;

/**
 * The site's order page for the extras given: product_id, and optionally provider_id, phone and
 * customer_id, passed on as the page's query.
 */
public class OrderActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        Uri.Builder path = new Uri.Builder().path("order");
        Bundle extras = getIntent().getExtras();
        for (String key : extras.keySet()) {
            path.appendQueryParameter(key, String.valueOf(extras.get(key)));
        }
        return path.toString();
    }
}
