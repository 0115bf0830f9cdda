package com.obdator.engine;

import android.content.Context;

/**
 * Stand-in for the engine SDK's licence manager (com.obdator, outside code). It has no licence
 * server to confirm a key with, so it refuses every key.
 */
public final class EngineLicenseManager {

    public static class WRLicenseManagerUnexpectedError extends Exception {
    }

    public static class WRLicenseManagerInvalidKeycode extends Exception {
    }

    public static class WRLicenseManagerEngineLicenseExpired extends Exception {
    }

    public static class WRLicenseManagerLicenseCheckFailure extends Exception {
        WRLicenseManagerLicenseCheckFailure(final String message) {
            super(message);
        }
    }

    private EngineLicenseManager() {
    }

    public static void initLicense(final Context context, final String keycode) throws WRLicenseManagerUnexpectedError,
            WRLicenseManagerInvalidKeycode, WRLicenseManagerEngineLicenseExpired, WRLicenseManagerLicenseCheckFailure {
        throw new WRLicenseManagerLicenseCheckFailure("The licence of the antivirus engine can't be confirmed.");
    }
}
