/*
 * Holds one concrete licensing state and forwards the startup intent, result intent and license
 * state queries to it. The state is chosen either from a LicenseState value or from a service
 * error, and setStateFromServiceError can replace it later on the same object.
 */
package net.quaritor.pocketcontroller.licensing.state;

import android.content.Intent;

public class ApplicationLicensingState implements State {

    private State currentState;

    public ApplicationLicensingState(LicenseState licenseState) {
        // Each of the four LicenseState values maps to its matching state class; a null
        // licenseState throws NullPointerException at the switch.
        switch (licenseState) {
            case NOT_REGISTERED:
                this.currentState = new ApplicationLicensingStateNotRegistered();
                break;
            case REGISTERED:
                this.currentState = new ApplicationLicensingStateRegistered();
                break;
            case DEVICE_NUMBER_EXCEEDED:
                this.currentState = new ApplicationLicensingStateDevicesExceeded();
                break;
            case NETWORK_FAILED:
                this.currentState = new ApplicationLicensingStateNetworkFailed();
                break;
        }
    }

    public ApplicationLicensingState(net.quaritor.pocketcontroller.licensing.service.contracts.Error serviceError) {
        this.setStateFromServiceError(serviceError);
    }

    public void setStateFromServiceError(net.quaritor.pocketcontroller.licensing.service.contracts.Error serviceError) {
        // The order of checks decides precedence: no error means registered, then device limit
        // exceeded, then internal error mapped to network failed, and any other error means not
        // registered.
        if (serviceError.noError()) {
            this.currentState = new ApplicationLicensingStateRegistered();
        } else if (serviceError.isNumberOfDevicesExceeded()) {
            this.currentState = new ApplicationLicensingStateDevicesExceeded();
        } else if (serviceError.isInternalError()) {
            this.currentState = new ApplicationLicensingStateNetworkFailed();
        } else {
            this.currentState = new ApplicationLicensingStateNotRegistered();
        }
    }

    @Override
    public Intent getStartupIntent() {
        return this.currentState.getStartupIntent();
    }

    @Override
    public Intent getResultIntent() {
        return this.currentState.getResultIntent();
    }

    @Override
    public LicenseState getLicenseState() {
        return this.currentState.getLicenseState();
    }
}
