package net.quaritor.mobicontrol.network;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to network related information on the device
 */
public interface NetworkInfo {

	/** IP protocol identifiers */
	public static int IP_PROTOCOL_V4 = 0;
	/**
	 * Interface fields are implicitly public static final. These two values are the only ones
	 * getIpAddress matches; DefaultNetworkInfo finds no address for any other value, and
	 * getIpAddress then returns an empty string. getHostName, getNetworkMacAddress and
	 * getIpAddressType in that class always use IP_PROTOCOL_V4.
	 */
	public static int IP_PROTOCOL_V6 = 1;

    /**
     * Check if network is available
     *
     * @return {@code true} if the active network is connected
     */
    public boolean isNetworkAvailable();

	/**
	 * Detects site-local IP addresses of active interfaces.
	 *
	 * @return Returns a map of interface names to their active site-local IP addresses.
	 */
	public Map<String, Collection<String>> getAllLocalActiveIpAddresses();

	  /**
	 * Get more details for a single interface.
	 * @return {@code null} if the interface could not be read
	 */
	public DetailedNetworkData getDetailedNetworkInfo(String ifName);

    /**
     * Enumerate through network interfaces and get details for each one of them.
     *
     * @return List of recognized interfaces details.
     */
    List<DetailedNetworkData> enumNetworkInfoDetails(boolean onlyActive);

	/**
	 * <p>
	 * Get the host name of the current IP address assigned for the current
	 * protocol IP version.
	 * </p>
	 * A host name for the IP address or empty string. NOTE: The value may be
	 * the same as the IP address if the hardhost software does not have
	 * reverse lookup support. This action may cause a delay for network
	 * response.
	 */
	public String getHostName();

	/** Gets the IP address used for the connected session. */
	public String getIpAddress(int type);

	/**
	 * <p>
	 * Get the IP protocol version type:
	 * <ul>
	 * <li>IP_PROTOCOL_V4 if address is IPv4</li>
	 * <li>IP_PROTOCOL_V6 if address is IPv6</li>
	 * </ul>
	 * </p>
	 */
	public int getIpAddressType();


	/**
	 * The method gets WI-FI MAC address.
	 *
	 * @return hex address, w/o spaces, or an EMPTY string, is not available.
	 */
	@NotNull
	public String getWiFiMacAddress();

	/**
	 * @return WiFi phy MAC of the active connection or an EMPTY string
	 */
	@NotNull
	public String getActiveWiFiMacAddress();

	/**
	 * Wlan specific - Get SSID of the connected network.
	 * @return a human readable string representing the network SSID
	 * or an EMPTY string if not available
	 */
	public String getWiFiSsid();

	/**
	 * WiFi specific - Get the BSSID of the connected Wi-Fi network.
	 * @return the BSSID as a String or an EMPTY STRING, if not available.
	 */
	public String getWiFiBssid();

	/**
	 * Wlan specific - Get the received signal strength when connected to a
	 * Wi-Fi network.
	 * @return the RSSI of the current access point.
         * or 0 if not available
	 */
	public int getWiFiRssi();

	/**
	 * Wlan specific - Check if Wi-Fi is enabled
	 *
	 * @return {@code true} if Wi-Fi is enabled, {@code false} if not (or can't be
	 *         determined)
	 */
	public boolean isWifiEnabled();

	/**
	 * Method gets the Bluetooth MAC address and returns value
	 *
	 * @return mac address without spaces, or empty string, if unsupported.
     */
	@NotNull
	public String getBluetoothMacAddress();

	/**
	 * The method enumerates network interfaces to obtain mac address, associated with the current IP address.
	 *
	 * @return hex address, w/o spaces, or empty string.
     */
	public String getNetworkMacAddress();

    /**
     * Get Operator name
     * @return operator name
     */
    public String getNetworkOperatorName();

    /**
     * Returns connection type
     * @return connection type or 0 if failed
     */
    public int getConnectionType();
}
