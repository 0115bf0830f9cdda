/*
 * Outcomes of a package installation, each carrying a protocol error code and a one-letter
 * snapshot value: "I" for OK and "D" for every other status.
 */
package net.quaritor.mobicontrol.packager;

import org.jetbrains.annotations.NotNull;

public enum InstallationStatus {
    OK(0, "I"), FILE_FAILED(5, "D"), INCOMPATIBILITY(9, "D"), ABORTED(13, "D"),
    TERMINATED(13, "D"), INVALID_PACKAGE(10, "D"), DEFFERED(99, "D");

    private final int protocolErrorCode;
    private final String snapshotValue;

    InstallationStatus(int code, String snapshotValue) {
        this.protocolErrorCode = code;
        this.snapshotValue = snapshotValue;
    }

    public int getProtocolErrorCode() {
        return protocolErrorCode;
    }

    @NotNull
    public static InstallationStatus fromInt(int protocolErrorCode, @NotNull final InstallationStatus defaultStatus) {
        // Scans in declaration order, so code 13 returns ABORTED, never TERMINATED, and an
        // unmatched code such as 7 returns defaultStatus.
        for (InstallationStatus status : values()) {
            if (status.getProtocolErrorCode() == protocolErrorCode) {
                return status;
            }
        }

        return defaultStatus;
    }

    public String getSnapshotValue() {
        return snapshotValue;
    }
}
