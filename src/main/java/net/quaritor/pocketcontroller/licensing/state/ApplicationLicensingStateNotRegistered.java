/*
 * State for an unregistered app: at startup it asks for the registration screen, and as a result
 * it reports registration failed. Each call returns a new Intent.
 */
package net.quaritor.pocketcontroller.licensing.state;

import android.content.Intent;

public class ApplicationLicensingStateNotRegistered implements State {

    @Override
    public Intent getStartupIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_SCREEN");
        return intent;
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED");
        return intent;
    }

    @Override
    public LicenseState getLicenseState() {
        return LicenseState.NOT_REGISTERED;
    }
}
