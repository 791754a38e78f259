package com.w38s;

/**
 * The launcher: the site's home page.
 */
public class MainActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        return "";
    }
}
