/*
 * Contract for licensing states, each giving a startup intent, a result intent and its
 * LicenseState, along with the enum that names those states and their int codes.
 */
package net.quaritor.pocketcontroller.licensing.state;

import android.content.Intent;

public interface State {

    public static enum LicenseState {
                NOT_REGISTERED(0), REGISTERED(1), DEVICE_NUMBER_EXCEEDED(2), NETWORK_FAILED(3);

        private final int _value;

        private LicenseState(int i) {
            _value = i;
        }

        public int value() {
            return this._value;
        }

        /**
         * Indexes values() by the given number, so it depends on declaration order matching the
         * codes; 2 gives DEVICE_NUMBER_EXCEEDED, 4 throws ArrayIndexOutOfBoundsException, and null
         * throws NullPointerException on unboxing.
         */
        public static LicenseState fromInt(Integer state) {
            return LicenseState.values()[state];
        }
    }

    public Intent getStartupIntent();

    public Intent getResultIntent();

    public LicenseState getLicenseState();
}
