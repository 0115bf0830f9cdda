package net.quaritor.mobicontrol.network;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.WifiPolicy;
import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network part's jobs, each run from the agent's start on the maker's configuration, with the
 * deployment server stand-in sending the scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PolicyDevice.SamsungApplication.class, shadows = NetworkTest.ShadowHotspotWifiManager.class)
public class NetworkTest {
    private PolicyDevice device;

    /**
     * The device's hotspot, which Robolectric leaves out: it starts and stops as asked.
     */
    @Implements(WifiManager.class)
    public static class ShadowHotspotWifiManager extends ShadowWifiManager {
        private boolean hotspot;

        @Implementation
        protected boolean startSoftAp(final WifiConfiguration configuration) {
            hotspot = true;
            return true;
        }

        @Implementation
        protected boolean stopSoftAp() {
            hotspot = false;
            return true;
        }

        @Implementation
        protected boolean isWifiApEnabled() {
            return hotspot;
        }
    }

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    private static WifiManager wifi() {
        return (WifiManager) application().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiConfiguration network(final String ssid) {
        for (final WifiConfiguration network : wifi().getConfiguredNetworks()) {
            if (('"' + ssid + '"').equals(network.SSID)) {
                return network;
            }
        }
        return null;
    }

    private static void await(final Callable<Boolean> condition) throws Exception {
        PolicyDevice.await(condition);
    }

    @Test
    public void wifiNetworksFollowTheServerSettingsAndHotspotAccessRulesAndProxyApply() throws Exception {
        shadowOf(application().getPackageManager()).setSystemFeature("android.hardware.wifi", true);
        device = PolicyDevice.connect();
        final WifiPolicy policy = new EnterpriseDeviceManager(application()).getWifiPolicy();

        device.run("writeprivateprofstring Wifi Count 2\nwriteprivateprofstring Wifi SSID0 Office\n"
                + "writeprivateprofstring Wifi M0 2\nwriteprivateprofstring Wifi PW0 first\n"
                + "writeprivateprofstring Wifi SSID1 Guest\nwriteprivateprofstring Wifi M1 0\n__setwifi");
        await(() -> network("Office") != null && network("Guest") != null);
        assertEquals("\"first\"", network("Office").preSharedKey);

        device.run("writeprivateprofstring Wifi Count 1\nwriteprivateprofstring Wifi PW0 second\n__setwifi");
        await(() -> network("Guest") == null && "second".equals(policy.getWifiProfile("Office").psk));
        assertEquals("\"second\"", network("Office").preSharedKey);

        device.run("writeprivateprofstring WifiAp SSID Hotspot\napply WifiAp\nwifiapenable 1");
        assertEquals("Hotspot", wifi().getWifiApConfiguration().SSID);
        assertTrue(wifi().isWifiApEnabled());

        device.run("writeprivateprofstring WifiAccessRule Deny1 Cafe\n"
                + "writeprivateprofstring WifiAccessRule Exception1 Office\napply WifiAccessRule");
        await(() -> !policy.getWifiSsidsFromBlackLists().isEmpty() && !policy.getWifiSsidsFromWhiteLists().isEmpty());
        assertEquals("Cafe", policy.getWifiSsidsFromBlackLists().get(0).entries.get(0));
        assertEquals("Office", policy.getWifiSsidsFromWhiteLists().get(0).entries.get(0));
        assertTrue(policy.isWifiSsidRestrictionActive());

        final WifiConfiguration office = network("Office");
        office.setHttpProxy(ProxyInfo.buildDirectProxy("proxy", 8080));
        wifi().updateNetwork(office);
        device.run("resetwifiproxy Office");
        await(() -> network("Office").getHttpProxy() == null);
    }
}
