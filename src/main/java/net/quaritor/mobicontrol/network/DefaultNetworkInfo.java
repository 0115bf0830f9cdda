/*
 * Answers NetworkInfo queries about the device's connectivity by combining Android system services
 * with java.net interface enumeration. WifiManager and TelephonyManager are fetched once in the
 * constructor, while ConnectivityManager is looked up on each call. enumNetworkInfoDetails builds
 * one DetailedNetworkData per interface through getDetailedNetworkInfo, while getIpAddress,
 * getHostName and getNetworkMacAddress go through getFirstActiveLocalInetAddress, which filters
 * interfaces and addresses with flattenAddresses and matchAddress. The interface up state and
 * hardware address are read reflectively only when SDK_INT is at least GINGERBREAD; below it every
 * interface counts as running and has an empty hardware address. Caught failures are logged or
 * swallowed and become empty strings, zero, null or empty collections instead of exceptions.
 */
package net.quaritor.mobicontrol.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.NetworkUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of {@link NetworkInfo}.
 */
public class DefaultNetworkInfo implements NetworkInfo {

	/**
	 * SDK_INT threshold checked before each reflective NetworkInterface call in
	 * isInterfaceRunning, getHardwareAddress and flattenAddresses.
	 */
	private static final int GINGERBREAD = 9;
    private static final String EMPTY = "";
    /**
     * Codes returned by getConnectionType and convertToWMConnectionTypes; UNKNOWN is used when
     * there is no active network or its type is neither mobile nor Wi-Fi.
     */
    public static final int CONNMGR_TYPE_UNKNOWN = 0x0;
	public static final int CONNMGR_TYPE_WIFI = 0x00000020;
	public static final int CONNMGR_TYPE_CELLULAR = 0x00100000;
	public static final int CONNMGR_TYPE_CELLULAR_2G = 0x00300003;
	public static final int CONNMGR_TYPE_CELLULAR_3G = 0x01C00000;

    /**
     * Numeric telephony network types compared in getCellularConnectionType next to the
     * TelephonyManager constants; all three land in the 3G bucket.
     */
    private static final int NETWORK_TYPE_LTE = 13;
    private static final int NETWORK_TYPE_EHRPD = 14;
    private static final int NETWORK_TYPE_HSPAP = 15;
    private final Context context;
    private final Logger logger;
    private final WifiManager wifiManager;
    private final TelephonyManager telephonyManager;

    /**
     * getSystemService may return null; getNetworkOperatorName, getWiFiMacAddress and
     * getActiveWiFiMacAddress check for that before using the managers.
     */
    @Inject
	public DefaultNetworkInfo(@NotNull Context context,
                              @NotNull Logger logger) {
		this.context = context;
        this.logger = logger;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Buckets the telephony network type current at call time, not any type passed in, into the 2G
     * or 3G code; unlisted types, including unknown, yield the generic CONNMGR_TYPE_CELLULAR.
     */
    public int getCellularConnectionType(){
        switch ( telephonyManager.getNetworkType() ) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return CONNMGR_TYPE_CELLULAR_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_LTE:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return CONNMGR_TYPE_CELLULAR_3G;
            default:
                return CONNMGR_TYPE_CELLULAR;
        }
    }

    @Override
	public String getNetworkOperatorName(){
        // Empty when the telephony service is absent; otherwise the manager's value is passed
        // through unchanged.
        return null == telephonyManager ? EMPTY : telephonyManager.getNetworkOperatorName();
    }

    @Override
	public Map<String, Collection<String>> getAllLocalActiveIpAddresses() {
		final Map<String, Collection<String>> activeIpAddrHashMap = new HashMap<>();

		final List<DetailedNetworkData> detailedNetworkDataList = enumNetworkInfoDetails(true);
		for (final DetailedNetworkData detailedNetworkData : detailedNetworkDataList) {

			final List<String> localIPsPerInterface = getLocalIpForInterface(detailedNetworkData.getNetworkInterface());
			if (!localIPsPerInterface.isEmpty()) {
				activeIpAddrHashMap.put(detailedNetworkData.getNetworkInterface().getName(),
						Collections.unmodifiableList(localIPsPerInterface));
			}
		}

		return activeIpAddrHashMap;
	}

    @Override
	public DetailedNetworkData getDetailedNetworkInfo(final String ifName) {
		try {
			// getByName gives null for an unknown name, which falls through to the null return, as
			// does a SocketException.
			final NetworkInterface anInterface = NetworkInterface.getByName(ifName);

			logger.debug("[%s][getDetailedNetworkInfo] interface=%s", getClass(), anInterface);

			if (anInterface != null) {
				// The address enumeration is copied into a list; the hardware address is empty
				// when unreadable.
				return new DetailedNetworkData(anInterface,
						getHardwareAddress(anInterface),
						isInterfaceRunning(anInterface),
						Collections.list(anInterface.getInetAddresses()));
			}

		} catch (SocketException e) {
			logger.error("[%s][getDetailedNetworkInfo] ***** Failed getting network interfaces, err=%s", getClass(), e);
		}

		return null;
	}

    @Override
	public List<DetailedNetworkData> enumNetworkInfoDetails(final boolean onlyActive) {
        final List<DetailedNetworkData> detailedNetworkDataList = new LinkedList<>();

        try {

            // With onlyActive, down interfaces are skipped before details are fetched; a null
            // enumeration or a SocketException returns whatever was collected so far, possibly
            // nothing.
            final Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            for (; interfaceEnumeration != null && interfaceEnumeration.hasMoreElements();) {
                final NetworkInterface anInterface = interfaceEnumeration.nextElement();
                if (onlyActive && !isInterfaceRunning(anInterface))
					continue;

                // Looks the interface up again by name; if it vanished in between, null comes back
                // and it is skipped.
                final DetailedNetworkData ifInfo = getDetailedNetworkInfo(anInterface.getName());
                if (ifInfo != null) {
                    detailedNetworkDataList.add(ifInfo);
                }
            }

        } catch (SocketException e) {
            logger.error("[%s][enumNetworkInfoDetails] Failed getting network interfaces, err=%s", getClass(), e);
        }

		return detailedNetworkDataList;
	}

	/**
	 * Pick first (up & running) network interface address.
	 *
	 * @param type Protocol IP version: IPv4 or IPv6
	 * @return First valid network address.
	 */
	private Optional<InetAddress> getFirstActiveLocalInetAddress(final int type) {
        try {

            // Addresses come only from running interfaces that, from SDK 9 on, have a hardware
            // address; the first address in enumeration order that passes matchAddress wins, and
            // any SocketException or RuntimeException becomes absent.
            return FIterable.of(NetworkInterface.getNetworkInterfaces())
					.flatMap(flattenAddresses())
					.findFirst(matchAddress(type));

        } catch (SocketException e) {
            logger.error("[DefaultNetworkInfo][getFirstActiveLocalInetAddress] Cannot get network IP address", e);

        } catch (RuntimeException ex) {
            logger.error("[DefaultNetworkInfo][getFirstActiveLocalInetAddress] Failure", ex);
        }
		return Optional.absent();
	}

    @Override
	public String getHostName() {
		// Always uses the first IPv4 address; getHostName may do a blocking reverse lookup, and
		// any exception leaves the empty string.
		final Optional<InetAddress> inetAddress = getFirstActiveLocalInetAddress(IP_PROTOCOL_V4);

        String hostName = EMPTY;
		try {
            if (inetAddress.isPresent())
                hostName = inetAddress.get().getHostName();
        } catch (final Exception ignored) {}

		return hostName;
	}

    @Override
	public String getIpAddress(final int type) {
		// type must be IP_PROTOCOL_V4 or IP_PROTOCOL_V6; any other value matches no address and
		// yields an empty string.
		final Optional<InetAddress> inetAddress = getFirstActiveLocalInetAddress(type);

        String result = EMPTY;
        if (inetAddress.isPresent()) {
			result = inetAddress.get().getHostAddress();

			// strip out the scope suffix (e.g. '%eth0') from IPv6 addresses
			if (inetAddress.get() instanceof Inet6Address) {
				if (TextUtils.isEmpty(result)) {
					result = EMPTY;
				} else {
					int index = result.indexOf('%');
					if (index >= 0) {
						result = result.substring(0, index);
					}
				}
			}
		}

		return result;
	}

    @Override
	public int getIpAddressType() {
		// Fixed to IPv4, whatever addresses the device actually holds.
		return IP_PROTOCOL_V4;
	}

    @Override
	public int getConnectionType() {

		int type = 0;

        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives CONNMGR_TYPE_UNKNOWN before any mapping is tried.
        final android.net.NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (null == info) {
            return CONNMGR_TYPE_UNKNOWN;
        }
        type = info.getType();

		return convertToWMConnectionTypes(type);
	}

    @Override
	@NotNull
	public String getWiFiMacAddress() {

		if (null == wifiManager)
			return EMPTY;

		// The interface name comes from the wifi.interface system property; when it is unset, the
		// code goes straight to the connection-info fallback.
		final String phyIntfName = SystemProperties.get("wifi.interface", EMPTY);
        if (!TextUtils.isEmpty(phyIntfName)) {

			// try reading the Wi-Fi phy-address from the interface named by the system property
            try {
				final NetworkInterface anInterface = NetworkInterface.getByName(phyIntfName);
				if (anInterface != null) {
					logger.debug("[%s][getWiFiMacAddress] Reading Wi-Fi phy-address via interface ..", getClass());
                    // An unreadable hardware address is returned here as an empty string; only a
                    // missing interface or an exception reaches the fallback.
                    return getHardwareAddress(anInterface).replaceAll(":", "");
				}

			} catch (Exception ex) {
				logger.warn("[%s][getWiFiMacAddress] Failed reading MAC from interface, err=%s", getClass(), ex);
			}

		}

        // fall back to the MAC address of the active Wi-Fi connection
		return getActiveWiFiMacAddress();
	}

	@Override
	@NotNull
	public String getActiveWiFiMacAddress() {
		if (null == wifiManager)
			return EMPTY;

		// Null connection info or a null MAC gives empty; colons are removed, so aa:bb:cc:dd:ee:ff
		// becomes aabbccddeeff.
		final WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        if (null == mWifiInfo)
			return EMPTY;

        final String macAddress = mWifiInfo.getMacAddress();
        return macAddress == null ? EMPTY : macAddress.replaceAll(":", "");
	}

    @Override
	public String getWiFiSsid() {
		// A null connection info or SSID gives an empty string; otherwise the SSID is returned as
		// reported.
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		if (wifiInfo == null)
			return EMPTY;

		final String ssidStr = wifiInfo.getSSID(); // wifiInfo.getSSID Returns the service set identifier (SSID) of the current 802.11 network.
		return ssidStr == null ? EMPTY : ssidStr;
	}

    @Override
	public String getWiFiBssid() {
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null)
			return EMPTY;

        final String bssid = wifiInfo.getBSSID();
        return bssid == null ? EMPTY : bssid;
	}

    @Override
	public int getWiFiRssi() {
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// 0 means no connection info was available.
		return wifiInfo == null ? 0 : wifiInfo.getRssi();
	}

    @Override
	public boolean isWifiEnabled() {
		// Only WIFI_STATE_ENABLED counts; enabling, disabling and unknown states report false.
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

    @Override
	@NotNull
	public String getBluetoothMacAddress() {
		// A null default adapter gives empty; otherwise colons are stripped as for the Wi-Fi MAC.
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter == null) {
            return EMPTY;
        }

        final String devAddress = bluetoothAdapter.getAddress();

		return devAddress == null ? EMPTY : devAddress.replaceAll(":", "");
	}

    @Override
	public boolean isNetworkAvailable() {

		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // An active network that is not yet connected still reports false.
        return(info != null && info.isConnected());
	}

    @Override
	public String getNetworkMacAddress() {

		// Finds the interface holding the first qualifying IPv4 address and returns its hardware
		// address without colons; no IPv4 address gives empty.
		final String ip = getIpAddress(IP_PROTOCOL_V4);
		if (TextUtils.isEmpty(ip)) {
			return EMPTY;
		} else {
			return getAssociatedHardwareAddress(ip).replaceAll(":", "");
		}

	}

    public int convertToWMConnectionTypes(final int type) {

		int newType;

        // The five mobile types defer to getCellularConnectionType, Wi-Fi maps directly, and any
        // other type is logged as unknown. Example: TYPE_MOBILE_HIPRI while the network type is
        // EDGE gives CONNMGR_TYPE_CELLULAR_2G.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                newType = getCellularConnectionType();
                break;
            case ConnectivityManager.TYPE_WIFI:
                newType = CONNMGR_TYPE_WIFI;
                break;
            default:
                logger.warn("[DefaultNetworkInfo][convertToWMConnectionTypes]. Unknown connection type [%d] ", type);
                newType = CONNMGR_TYPE_UNKNOWN;
                break;
        }

		return newType;
	}

	private static Predicate<InetAddress> matchAddress(final int type) {
		return new Predicate<InetAddress>() {
			@Override
			public Boolean f(final InetAddress inetAddress) {
				return (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
						&& isMatchingType(inetAddress, type);
			}
		};
	}

    private static boolean isMatchingType(final InetAddress address, final int type) {
		// IPv4 here means any address that is not an Inet6Address.
		return (type == IP_PROTOCOL_V6 && address instanceof Inet6Address)
				|| (type == IP_PROTOCOL_V4 && !(address instanceof Inet6Address));
	}

	private static F<Collection<InetAddress>, NetworkInterface> flattenAddresses() {
		return new F<Collection<InetAddress>, NetworkInterface>() {
			@Override
			public Collection<InetAddress> f(final NetworkInterface networkInterface) {
                if (null==networkInterface)
                    return Collections.emptyList();

                // build Gingerbread check
                final boolean isPhysicalAddrAvailable = !(Build.VERSION.SDK_INT >= GINGERBREAD) || !TextUtils.isEmpty(getHardwareAddress(networkInterface));

                // A down interface contributes nothing; the enumeration is copied so flatMap gets
                // a collection.
                return isInterfaceRunning(networkInterface) && isPhysicalAddrAvailable
                        ? Collections.list(networkInterface.getInetAddresses())
                        : Collections.<InetAddress>emptyList();
			}
		};
	}

    private List<String> getLocalIpForInterface(final NetworkInterface anInterface) {

        final List<String> localIpAddresses = new LinkedList<>();

        // A null or down interface gives an empty list, which getAllLocalActiveIpAddresses leaves
        // out of its map.
        if (anInterface == null || !isInterfaceRunning(anInterface))
            return localIpAddresses;

        final List<InetAddress> inetAddresses = FIterable.of(anInterface.getInetAddresses() )
                .filter( new F<Boolean, InetAddress>() {
                    @Override
                    public Boolean f(final InetAddress inetAddress) {
                        final String ipAddr = inetAddress.getHostAddress();
                        return !TextUtils.isEmpty(ipAddr) && inetAddress.isSiteLocalAddress();
                    }
                } ).toList();

        for (final InetAddress inetAddress : inetAddresses) {
            localIpAddresses.add(inetAddress.getHostAddress());
        }

        return localIpAddresses;
    }

    private String getAssociatedHardwareAddress(final String ip) {

        if (!TextUtils.isEmpty(ip)) {
            try {
                // A literal IP string is parsed without a DNS lookup; getByInetAddress then finds
                // the interface holding it, and any failure is logged and yields empty.
                final InetAddress inetAddress = InetAddress.getByName(ip);
                if (inetAddress != null) {
                    final NetworkInterface anInterface = NetworkInterface.getByInetAddress(inetAddress);
                    if (anInterface != null) {
                        return getHardwareAddress(anInterface);
                    }
                }

            } catch (Exception e) {
                logger.warn("[%s][getAssociatedHardwareAddress] Failed {%s}, Err=%s", getClass(), ip, e);
            }
        }

        return EMPTY;
    }


    // *** reflection section ***

    private static boolean isInterfaceRunning(@NotNull final NetworkInterface anInterface) {

        // build Gingerbread check
        if (Build.VERSION.SDK_INT < GINGERBREAD)
            return true;

        // Calls NetworkInterface.isUp reflectively; a missing method, a non-Boolean result or any
        // exception reports the interface as down.
        try {
            boolean isUp = false;
            final Method isUpMethod = anInterface.getClass().getDeclaredMethod("isUp");
            if (isUpMethod != null) {
                final Object result = isUpMethod.invoke(anInterface);
                if (result instanceof Boolean) {
                    isUp = (Boolean) result;
                }
            }

            return isUp;

        } catch (Exception ignored) {}

        return false;
    }

    /*
     * @return hex-encoded hardware address of the interface, or '""' if it cannot be read
     */
    private static String getHardwareAddress(@NotNull final NetworkInterface anInterface) {

        // build Gingerbread check
        if (Build.VERSION.SDK_INT >= GINGERBREAD) {
            try {
                // Reflectively reads the raw hardware-address bytes and hex-encodes them; any
                // exception, including a failed cast, gives an empty string.
                final Method hwAddressMethod = anInterface.getClass().getDeclaredMethod("getHardwareAddress");
                return NetworkUtils.Hex.hexEncode((byte[]) hwAddressMethod.invoke(anInterface));

            } catch (final Exception ignored) {}

        }

        return EMPTY;
    }

}
