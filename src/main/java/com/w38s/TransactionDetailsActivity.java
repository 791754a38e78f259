package com.w38s;

/**
 * The page of the transaction given as the extra "id".
 */
public class TransactionDetailsActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        return "transaction/" + getIntent().getIntExtra("id", 0);
    }
}
