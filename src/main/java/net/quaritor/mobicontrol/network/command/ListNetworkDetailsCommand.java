/*
 * Answers the ifconfig script command by reading interface data from the injected NetworkInfo,
 * turning it into text and sending that text as a custom message on the message bus. execute picks
 * one of two paths from the first argument: a summary of all interfaces, or a detailed listing of
 * one named interface. For the detailed listing, Wi-Fi details come from WifiManager when the
 * interface matches the wifi.interface system property; otherwise carrier, DNS and gateway values
 * come from system properties. Each path logs its text at debug level and fails only when no data
 * is found.
 */
package net.quaritor.mobicontrol.network.command;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.network.DetailedNetworkData;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Command implementation for ipconfig-like functionality
 */
public class ListNetworkDetailsCommand implements ScriptCommand {
    public static final String NAME = "ifconfig";

    /**
     * Second-argument switch that cuts each summary entry down to the interface name. It counts
     * only after "all".
     */
    private static final String PARAM_SWITCH_ONLY_INTERFACE = "-i";
    /**
     * First argument, matched ignoring case, that selects the listing of all interfaces instead of
     * one named interface.
     */
    private static final String PARAM_ALL = "all";

    private final NetworkInfo sotiNetworkInfo;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;
    private final WifiManager wifiManager;

    @Inject
    public ListNetworkDetailsCommand(
            @NotNull final NetworkInfo sotiNetworkInfo,
            @NotNull final MessageBus messageBus,
            @NotNull final Context context,
            @NotNull final Logger logger) {

        this.sotiNetworkInfo = sotiNetworkInfo;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
        // getSystemService may give null here, and buildWifiDetails checks for that before using
        // the manager.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public CommandResult execute(final String[] arguments) throws ScriptCommandException {
        CommandResult result;
        // Only the first argument decides the path; a second argument matters only as the switch
        // after "all".
        String param = arguments.length > 0
                ? arguments[0]
                : null;

        // Null, empty or "all" goes to the global listing; anything else, including a lone "-i",
        // is taken as an interface name. For example, {"wlan0"} gives the detailed view of wlan0,
        // while {"ALL","-I"} gives a names-only summary.
        if (TextUtils.isEmpty(param) || (param != null && param.equalsIgnoreCase(PARAM_ALL))) {
            result =  doHandleGlobalListing(arguments, param);
        } else {
            result = doHandleIndividualListing(param);
        }

        return result;
    }

    private CommandResult doHandleIndividualListing(final String ifaceName) {
        CommandResult result;
        final DetailedNetworkData info = sotiNetworkInfo.getDetailedNetworkInfo(ifaceName);

        if(info == null) {
            String msg = context.getString(R.string.str_err_null_net_info_interface, ifaceName);
            // If the unknown interface is the one named by this system property, the error also
            // says Wi-Fi is turned off.
            String wlanInterface = SystemProperties.get("wifi.interface", "");
            if (!TextUtils.isEmpty(wlanInterface) && wlanInterface.equals(ifaceName)) {
                msg += "\n" + context.getString(R.string.WiFiIsTurnedOff);
            }

            messageBus.sendMessageSilently(DsMessage.make(
                    msg, McEvent.CUSTOM_MESSAGE));

            // The error text has already been sent, so the caller gets a failed result with no
            // further detail.
            result = CommandResult.failed();
        } else {
            String resultListing = buildIpConfigListingForInterface(ifaceName, info);
            logger.debug("[ListNetworkDetailsCommand][execute] %s", resultListing);

            messageBus.sendMessageSilently(DsMessage.make(
                resultListing, McEvent.CUSTOM_MESSAGE));

            result = CommandResult.ok();
        }

        return result;
    }

    private CommandResult doHandleGlobalListing(final String[] arguments, final String param) {
        CommandResult result;
        boolean isAll = false;
        boolean isOnlyInterfaceListing = false;

        if (arguments.length > 0) {
            // With no arguments isAll stays false; only an explicit "all" sets it.
            isAll = PARAM_ALL.equalsIgnoreCase(param);
        }

        if (isAll && arguments.length > 1) {
            isOnlyInterfaceListing = PARAM_SWITCH_ONLY_INTERFACE.equalsIgnoreCase(arguments[1]);
        }

        // Passes true when the command had no argument and false for "all", so the two global
        // forms ask NetworkInfo with different flags.
        final List<DetailedNetworkData> nets = sotiNetworkInfo.enumNetworkInfoDetails(!isAll);

        // An empty list is reported as an error reading interfaces and fails the command, with or
        // without the -i switch.
        if (nets.isEmpty()) {
            messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.str_err_reading_net_interfaces), McEvent.CUSTOM_MESSAGE));

            result = CommandResult.failed();
        } else {
            String resultListing = buildGlobalIpConfigListing(nets, isOnlyInterfaceListing);
            logger.debug("[ListNetworkDetailsCommand][execute] %s", resultListing);

            messageBus.sendMessageSilently(DsMessage.make(resultListing, McEvent.CUSTOM_MESSAGE));

            result = CommandResult.ok();
        }

        return result;
    }

    private String buildIpConfigListingForInterface(final String ifaceName, final DetailedNetworkData data) {
        StringBuilder b = new StringBuilder("ifconfig results of " + ifaceName + ": \n");
        b.append("MAC: ").append(data.getHardwareAddress()).append('\n');
        b.append("isUp: ").append(data.isInterfaceActive()).append('\n');
        buildInetAddresses(data, b);

        // Any interface other than the one named by wifi.interface gets the cellular details, and
        // so does every interface when that property is empty.
        String wlanInterface = SystemProperties.get("wifi.interface", "");
        if (TextUtils.isEmpty(wlanInterface) || !wlanInterface.equals(data.getNetworkInterface().getName())) {
            buildCellularDetails(b);
        } else {
            buildWifiDetails(b);
        }

        return b.toString();
    }

    private void buildCellularDetails(final StringBuilder b) {
        String value;
        // Each value here is written only when non-empty; the system properties default to an
        // empty string, so a missing property leaves no blank row.
        value = sotiNetworkInfo.getNetworkOperatorName();
        if (!TextUtils.isEmpty(value)) {
            b.append("Carrier: ").append(value).append('\n');
        }

        value = SystemProperties.get("net.dns1", "");
        if (!TextUtils.isEmpty(value)) {
            b.append("DNS1: ").append(value).append('\n');
        }

        value = SystemProperties.get("net.dns2", "");
        if (!TextUtils.isEmpty(value)) {
            b.append("DNS2: ").append(value).append('\n');
        }

        // The gateway is always read from the rmnet0 property, whatever interface is being listed.
        value = SystemProperties.get("net.rmnet0.gw", "");
        if (!TextUtils.isEmpty(value)) {
            b.append("GW: ").append(value).append('\n');
        }
    }

    @SuppressWarnings("deprecation")
    private void buildWifiDetails(final StringBuilder b) {
        // When Wi-Fi is off or the service is missing, only a status line is written and no SSID,
        // DNS or gateway follows.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            b.append("Status: ").append(context.getString(R.string.str_err_wifi_disabled)).append('\n');
            return;
        }
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            b.append("Status: ").append(context.getString(R.string.str_no_network_connection)).append('\n');
        } else {
            b.append("SSID: ").append(wifiInfo.getSSID()).append('\n');
            final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // DhcpInfo holds addresses as ints, and NetworkUtils turns each into text; without
            // DHCP info the listing ends after the SSID.
            if (dhcpInfo != null) {
                b.append("DNS1: ").append(NetworkUtils.getIpv4AddressByString(dhcpInfo.dns1)).append('\n');
                b.append("DNS2: ").append(NetworkUtils.getIpv4AddressByString(dhcpInfo.dns2)).append('\n');
                b.append("GW: ").append(NetworkUtils.getIpv4AddressByString(dhcpInfo.gateway)).append('\n');
                b.append("Mask: ").append(NetworkUtils.getIpv4AddressByString(dhcpInfo.netmask)).append('\n');
            }
        }
    }

    private void buildInetAddresses(final DetailedNetworkData data, final StringBuilder b) {
        List<InetAddress> inetAddresses = data.getInetAddressList();

        if (!inetAddresses.isEmpty()) {
            for(InetAddress address : inetAddresses) {
                // Inet6Address entries get the "IPv6:" label and every other address gets "IP:";
                // an empty list writes nothing.
                if(address instanceof Inet6Address) {
                    b.append("IPv6: ").append(address.getHostAddress()).append('\n');
                } else {
                    b.append("IP: ").append(address.getHostAddress()).append('\n');
                }
            }
        }
    }

    private String buildGlobalIpConfigListing(final List<DetailedNetworkData> networks, final boolean isOnlyInterfaceListing) {
        StringBuilder b = new StringBuilder("ifconfig results: \n");

        for(final DetailedNetworkData data : networks) {
            b.append("{");
            b.append(data.getNetworkInterface().getName());

            if(!isOnlyInterfaceListing) {
                String macAddress = data.getHardwareAddress();
                List<InetAddress> inetAddresses = data.getInetAddressList();

                // The MAC and the address block are each left out, with their comma, when empty,
                // so an interface with neither shows as {name}.
                if (!TextUtils.isEmpty(macAddress)) {
                    b.append(',').append(macAddress);
                }

                if (!inetAddresses.isEmpty()) {
                    b.append(',');
                    b.append('[');

                    for (InetAddress address : inetAddresses) {
                        // Every address, the last one included, ends with ';' inside the brackets.
                        b.append(address.getHostAddress()).append(";");
                    }

                    b.append(']');
                }
            }

            b.append("}\n");
        }

        return b.toString();
    }
}
