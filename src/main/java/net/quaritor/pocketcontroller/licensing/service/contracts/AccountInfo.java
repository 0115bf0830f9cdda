/*
 * Immutable holder for an account's device quota and expiry date. It is built once through the
 * constructor and read back through getters. The simulator configurations create it and serialize
 * it into fake registration responses.
 */
package net.quaritor.pocketcontroller.licensing.service.contracts;

import java.util.Date;

public class AccountInfo {
    private final int numberOfDevicesAllowed;
    private final int numberOfDevicesInUse;
    private final Date expiryDate;

    public AccountInfo(int numberOfDevicesAllowed, int numberOfDevicesInUse, Date expiryDate) {
        this.numberOfDevicesAllowed = numberOfDevicesAllowed;
        this.numberOfDevicesInUse = numberOfDevicesInUse;
        this.expiryDate = expiryDate;
    }

    public int getNumberOfDevicesAllowed() {
        return numberOfDevicesAllowed;
    }

    public int getNumberOfDevicesInUse() {
        return numberOfDevicesInUse;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String toString() {
        // Text for logs and debugging only; the JSON form comes from ObjectFactory, which writes
        // these fields under names with a capital first letter.
        return "AccountInfo{" +
                "numberOfDevicesAllowed=" + numberOfDevicesAllowed +
                ", numberOfDevicesInUse=" + numberOfDevicesInUse +
                ", expiryDate=" + expiryDate +
                '}';
    }
}
