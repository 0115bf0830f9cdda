/*
 * Holds the storage section name shared by each StorageKey in these readers; the private
 * constructor prevents instances.
 */
package net.quaritor.mobicontrol.vpn.reader;

public final class Section {
    public static final String NAME = "VPN";

    private Section() {
    }
}
