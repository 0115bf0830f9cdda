package net.quaritor.mobicontrol.wifi.mapper;

import net.quaritor.mobicontrol.wifi.WifiSettings;

/**
 * Builds a profile in fixed steps: a new profile, the common fields, the fields of the network's
 * security mode, then the finishing fields.
 */
public abstract class BaseWifiMapper<T> implements WifiMapper<T> {

    /**
     * @throws IllegalArgumentException when the settings name no known security mode.
     */
    @Override
    public T create(final WifiSettings wifiSettings) {
        final T profile = getProfileConfiguration();
        preConfiguration(wifiSettings, profile);
        switch (wifiSettings.getWifiSecurity()) {
            case NONE:
                configureNone(wifiSettings, profile);
                break;
            case WEP:
                configureWep(wifiSettings, profile);
                break;
            case WPA:
                configureWpa(wifiSettings, profile);
                break;
            case EAP:
                configureEap(wifiSettings, profile);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Wi-Fi security mode " + wifiSettings.getWifiSecurity());
        }
        postConfiguration(wifiSettings, profile);
        return profile;
    }

    protected abstract T getProfileConfiguration();

    protected abstract void preConfiguration(WifiSettings wifiSettings, T profile);

    protected abstract void configureNone(WifiSettings wifiSettings, T profile);

    protected abstract void configureWep(WifiSettings wifiSettings, T profile);

    protected abstract void configureWpa(WifiSettings wifiSettings, T profile);

    protected abstract void configureEap(WifiSettings wifiSettings, T profile);

    protected void postConfiguration(final WifiSettings wifiSettings, final T profile) {
    }
}
