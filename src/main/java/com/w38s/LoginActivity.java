package com.w38s;

/**
 * The site's sign-in page.
 */
public class LoginActivity extends SitePageActivity {

    @Override
    protected String getPagePath() {
        return "login";
    }
}
