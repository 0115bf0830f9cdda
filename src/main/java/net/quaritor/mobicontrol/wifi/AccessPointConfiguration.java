/*
 * Wraps a platform WiFi configuration that may be absent, so callers check isPresent before
 * calling get. of treats a null configuration, or one without an assigned network id, as absent.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;

import com.google.common.base.Optional;

/**
 * Basic wrapper of WiFi configuration in referenced platform.
 */
public final class AccessPointConfiguration {
    private final Optional<WifiConfiguration> conf;

    private AccessPointConfiguration(Optional<WifiConfiguration> conf) {
        this.conf = conf;
    }

    public static AccessPointConfiguration empty() {
        return new AccessPointConfiguration(Optional.<WifiConfiguration>absent());
    }

    /**
     * A negative networkId such as -1 yields the same empty wrapper as null does.
     */
    public static AccessPointConfiguration of(WifiConfiguration conf) {
        return new AccessPointConfiguration(conf != null && conf.networkId >= 0
                ? Optional.of(conf)
                : Optional.<WifiConfiguration>absent());
    }

    public boolean isPresent() {
        return conf.isPresent();
    }

    public WifiConfiguration get() {
        return conf.get();
    }
}
