package com.w38s;

/**
 * The blog post given as the extra "id".
 */
public class BlogSinglePostActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        return "blog/" + getIntent().getIntExtra("id", 0);
    }
}
