/*
 * State after a network failure during licensing: at startup it requests a registration resend,
 * and as a result it reports registration failed. Each call returns a new Intent.
 */
package net.quaritor.pocketcontroller.licensing.state;

import android.content.Intent;

public class ApplicationLicensingStateNetworkFailed implements State {

    @Override
    public Intent getStartupIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_REGISTRATION_RESEND");
        return intent;
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED");
        return intent;
    }

    @Override
    public LicenseState getLicenseState() {
        return LicenseState.NETWORK_FAILED;
    }

}
