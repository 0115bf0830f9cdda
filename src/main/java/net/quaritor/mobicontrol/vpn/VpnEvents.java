/*
 * Names of the bus destination for a created VPN account, and of its extra that carries the
 * profile name.
 */
package net.quaritor.mobicontrol.vpn;

public final class VpnEvents {

    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String VPN_ACCOUNT_CREATED = "net.quaritor.mobicontrol.vpn-account-created";

    private VpnEvents() {}
}
