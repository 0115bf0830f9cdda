/*
 * Immutable holder pairing a NetworkInterface with its hex hardware address, its running flag and
 * its address list, as built by DefaultNetworkInfo.getDetailedNetworkInfo.
 */
package net.quaritor.mobicontrol.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Complete network interface info (holder).
 */
public final class DetailedNetworkData {

    private final NetworkInterface networkInterface;
    /**
     * Running state captured at construction; it is not refreshed later.
     */
    private final boolean interfaceActive;
    private final List<InetAddress> inetAddressList;
    private final String hardwareAddress;

    /**
     * Arguments are stored as given; the list reference is kept and getInetAddressList hands back
     * that same list.
     */
    public DetailedNetworkData(@NotNull final NetworkInterface interfaceName, @NotNull final String hardwareAddr, final boolean isActive, @NotNull final List<InetAddress> inetAddrList) {
        this.networkInterface = interfaceName;
        this.interfaceActive = isActive;
        this.inetAddressList = inetAddrList;
        this.hardwareAddress = hardwareAddr;
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public List<InetAddress> getInetAddressList() {
        return inetAddressList;
    }

    public String getHardwareAddress() {
        return hardwareAddress;
    }

    public boolean isInterfaceActive(){
        return interfaceActive;
    }
}
