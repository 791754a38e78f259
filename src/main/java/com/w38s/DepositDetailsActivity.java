package com.w38s;

/**
 * The page of the deposit given as the extra "id".
 */
public class DepositDetailsActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        return "deposit/" + getIntent().getIntExtra("id", 0);
    }
}
