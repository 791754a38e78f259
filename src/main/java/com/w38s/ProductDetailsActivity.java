package com.w38s;

/**
 * The page of the product given as the extra "id".
 */
public class ProductDetailsActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        return "product/" + getIntent().getIntExtra("id", 0);
    }
}
