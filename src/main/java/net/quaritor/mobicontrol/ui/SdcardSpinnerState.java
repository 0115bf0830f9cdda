/*
 * Maps an integer position to a spinner state, caching the values array on first use and returning
 * SPINNER_UNKNOWN for any out-of-range index, such as -1 or 7.
 */
package net.quaritor.mobicontrol.ui;

enum SdcardSpinnerState {
    SPINNER_UNKNOWN,
    SPINNER_REMOVED,
    SPINNER_UNMOUNTED,
    SPINNER_MOUNTED,
    SPINNER_USB_SHARED,
    SPINNER_USB_DISABLE,
    SPINNER_FORMAT,;

    private static SdcardSpinnerState[] states;

    public static SdcardSpinnerState fromInt(Integer index) {
        if (states == null) {
            states = SdcardSpinnerState.values();
        }
        // CHECKSTYLE:OFF
        return index >= 0 && index < states.length ? states[index] : SdcardSpinnerState.SPINNER_UNKNOWN;
        // CHECKSTYLE:ON
    }
}
