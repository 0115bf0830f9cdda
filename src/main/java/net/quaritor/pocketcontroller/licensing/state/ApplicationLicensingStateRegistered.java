/*
 * State for a registered app. The startup intent is empty with no action, while the result intent
 * reports registration complete.
 */
package net.quaritor.pocketcontroller.licensing.state;

import android.content.Intent;

public class ApplicationLicensingStateRegistered implements State {

    @Override
    public Intent getStartupIntent() {
        Intent intent = new Intent();
        return intent;
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE");
        return intent;
    }

    @Override
    public LicenseState getLicenseState() {
        return LicenseState.REGISTERED;
    }
}
