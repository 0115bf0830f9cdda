package net.quaritor.mobicontrol.wifi;

/**
 * Sets the HTTP proxy of a configured Wi-Fi network.
 */
public interface WifiProxyManager {

    /**
     * Sets the proxy of the network with the given SSID; an empty proxy removes it.
     *
     * @return false when the network isn't configured or the device refuses the change.
     */
    boolean updateProxy(String accessPointId, ProxySettings proxySettings);

    /**
     * Reconnects to the current network, so that a changed proxy takes effect.
     */
    void reconnect();
}
