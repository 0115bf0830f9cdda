/*
 * Reports storage encryption as unsupported when the device model and OS release both match a
 * listed pair, ignoring case, and as supported otherwise. The private enum holds those model and
 * version pairs. The static check scans every constant with FIterable.any against OsVersion, and
 * the class cannot be instantiated.
 */
package net.quaritor.mobicontrol.encryption;

import java.util.Arrays;

import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * Helper class for storage encryption feature product logics.
 *
 */
public final class EncryptionFeatureHelper {
    private EncryptionFeatureHelper() {

    }

    /**
     * Provide a list of unsupported devices and their corresponding OS versions.
     */
    private enum UnsupportedDevices {
        /**
         * Both fields must match, so this model on any other release still counts as supported;
         * add a constant to block another device.
         */
        HTC_RAIDER("HTC Raider", "4.0.3");

        private final String model;
        private final String version;

        UnsupportedDevices(String model, String version) {
            this.model = model;
            this.version = version;
        }

        public String getModel() {
            return model;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Returns false as soon as any listed pair matches the current model and release.
     */
    public static boolean isStorageEncryptionSupported() {
        // check if the device supported storage encryption

        return !FIterable.of(Arrays.asList(UnsupportedDevices.values())).any(new F<Boolean, UnsupportedDevices>() {
            @Override
            public Boolean f(UnsupportedDevices unsupportedDevice) {
                return unsupportedDevice.getModel().equalsIgnoreCase(OsVersion.getModel())
                        && unsupportedDevice.getVersion().equalsIgnoreCase(OsVersion.getVersionRelease());
            }
        });
    }
}
