/*
 * State for a license whose device limit is exceeded. The startup and result intents carry the
 * same action, and each call builds a new Intent that callers can change freely.
 */
package net.quaritor.pocketcontroller.licensing.state;

import android.content.Intent;

public class ApplicationLicensingStateDevicesExceeded implements State {

    @Override
    public Intent getStartupIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_NUMBER_OF_DEVICES_EXCEEDED");
        return intent;
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent("net.quaritor.pocketcontroller.ACTION_NUMBER_OF_DEVICES_EXCEEDED");
        return intent;
    }

    @Override
    public LicenseState getLicenseState() {
        return LicenseState.DEVICE_NUMBER_EXCEEDED;
    }
}
