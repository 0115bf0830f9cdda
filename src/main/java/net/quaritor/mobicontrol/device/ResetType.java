/*
 * Reset kinds, each tied to the one-letter flag that ResetCommand looks for after a dash or slash.
 */
package net.quaritor.mobicontrol.device;

public enum ResetType {
    HARD_RESET("h"), SOFT_RESET("s"),
    WIPE_DEVICE("w"), WIPE_DEVICE_AND_EXTERNAL_STORAGE("e");
    private final String type;

    ResetType(String type) {
        this.type = type;
    }

    String getParamName() {
        return type;
    }
}
