package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the proxy in the platform's configuration of the network, as a platform-signed agent may.
 */
public class EnterpriseWifiProxyManager implements WifiProxyManager {
    private final WifiManager wifiManager;
    private final Logger logger;

    @Inject
    public EnterpriseWifiProxyManager(@NotNull final Context context, @NotNull final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.logger = logger;
    }

    @Override
    public boolean updateProxy(final String accessPointId, final ProxySettings proxySettings) {
        final WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(
                StringUtils.convertToQuotedString(accessPointId), wifiManager.getConfiguredNetworks());
        if (configuration == null) {
            logger.warn("[EnterpriseWifiProxyManager][updateProxy] - no network %s", accessPointId);
            return false;
        }
        configuration.setHttpProxy(proxySettings.isEmpty()
                ? null
                : ProxyInfo.buildDirectProxy(proxySettings.getHost(), proxySettings.getPort()));
        return wifiManager.updateNetwork(configuration) >= 0;
    }

    @Override
    public void reconnect() {
        wifiManager.reconnect();
    }
}
