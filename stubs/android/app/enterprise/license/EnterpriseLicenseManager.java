package android.app.enterprise.license;

import android.content.Context;

/**
 * Stand-in for the maker's licence manager (android.app.enterprise.license.EnterpriseLicenseManager).
 * The code only binds it; it activates nothing.
 */
public class EnterpriseLicenseManager {
    private final Context context;

    private EnterpriseLicenseManager(final Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(final Context context) {
        return new EnterpriseLicenseManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
