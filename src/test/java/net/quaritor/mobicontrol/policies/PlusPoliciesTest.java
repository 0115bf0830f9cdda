package net.quaritor.mobicontrol.policies;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.inject.Key;

import java.util.concurrent.Callable;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The policies of the platform-signed agent (Plus), from the agent's start with the deployment
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PolicyDevice.PlusApplication.class)
public class PlusPoliciesTest {
    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void adminIsActivatedSilentlyAndFeatureControlSwitchesSecureSettings() throws Exception {
        device = PolicyDevice.connect();
        final ComponentName admin = get(Key.get(ComponentName.class, Admin.class));
        get(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin);
            }
        });
        application().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(AdminContext.class).isAdminActive();
            }
        });
        // The features that activation applies are in place before the test goes on.
        AgentDevice.drainPipeline();

        Settings.Secure.putInt(application().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        device.run("writeprivateprofstring DeviceFeature DisableUnknownSources 1\n"
                + "writeprivateprofstring DeviceFeature DisableTeleporter 1\napply featurecontrol");
        assertEquals("DisableTeleporter", device.awaitNotice(McEvent.FEATURE_NOT_SUPPORTED.toInt()));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Settings.Secure.getInt(application().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1) == 0;
            }
        });

        // A profile disabled under a higher minimum Wi-Fi security is enabled again once it meets a lower one.
        final WifiManager wifi = (WifiManager) application().getSystemService(Context.WIFI_SERVICE);
        final WifiConfiguration wpa = new WifiConfiguration();
        wpa.SSID = "\"Office\"";
        wpa.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        final int id = wifi.addNetwork(wpa);
        wifi.enableNetwork(id, false);
        device.run("writeprivateprofstring DeviceFeature MinimumWifiSecurityLevel 6\napply featurecontrol");
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(wifi).isNetworkEnabled(id);
            }
        });
        device.run("writeprivateprofstring DeviceFeature MinimumWifiSecurityLevel 2\napply featurecontrol");
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wifi).isNetworkEnabled(id);
            }
        });
    }
}
