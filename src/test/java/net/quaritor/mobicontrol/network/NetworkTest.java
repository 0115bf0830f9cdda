package net.quaritor.mobicontrol.network;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.WifiPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.enterprise.EnterpriseState;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.VpnPolicy;
import android.content.pm.PackageManager;
import android.security.KeyStore;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import com.google.inject.Key;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWifiManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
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

    /**
     * Connects the agent, which makes itself administrator without asking when it starts.
     */
    private void connect() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // TMPDEBUG
        device = PolicyDevice.connect();
        get(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
        final ComponentName admin = get(Key.get(ComponentName.class, Admin.class));
        await(() -> ((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin));
        application().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        await(() -> get(AdminContext.class).isAdminActive());
        settle();
    }

    /**
     * Waits until the work the agent queued on its pipeline so far, and the work that queues, is
     * done.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            final AtomicBoolean done = new AtomicBoolean();
            get(ExecutionPipeline.class).submit(new SimpleTask<Void, RuntimeException>() {
                @Override
                protected void executeInternal() {
                    done.set(true);
                }
            });
            await(done::get);
        }
    }

    @Test
    public void wifiNetworksFollowTheServerSettingsAndHotspotAccessRulesAndProxyApply() throws Exception {
        shadowOf(application().getPackageManager()).setSystemFeature("android.hardware.wifi", true);
        connect();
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

    @Test
    public void vpnProfilesOfEveryTypeAreCreated() throws Exception {
        connect();
        KeyStore.getInstance().unlock("credentials");
        final StringBuilder script = new StringBuilder("writeprivateprofstring VPN AccountCount 5\n");
        final String[] types = {"L", "P", "X", "Y", "Z"};
        for (int i = 0; i < types.length; i++) {
            script.append("writeprivateprofstring VPN Name").append(i).append(" Vpn").append(types[i]).append('\n')
                    .append("writeprivateprofstring VPN ServerAddress").append(i).append(" vpn.example.com\n")
                    .append("writeprivateprofstring VPN Type").append(i).append(' ').append(types[i]).append('\n');
        }
        device.run(script.append("apply vpn").toString());
        final VpnPolicy vpn = new EnterpriseDeviceManager(application()).getVpnPolicy();
        await(() -> vpn.getVpnList().length == 5);
        assertEquals("L2TP_IPSEC_PSK", vpn.getType("VpnL"));
        assertEquals("PPTP", vpn.getType("VpnP"));
        assertEquals("IPSEC_XAUTH_PSK", vpn.getType("VpnX"));
        assertEquals("IPSEC_XAUTH_RSA", vpn.getType("VpnY"));
        assertEquals("IPSEC_HYBRID_RSA", vpn.getType("VpnZ"));
    }

    @Test
    public void apnFirewallBrowserAndBookmarksApplyThroughTheMakersApi() throws Exception {
        connect();
        final EnterpriseDeviceManager maker = new EnterpriseDeviceManager(application());
        final EnterpriseState state = EnterpriseState.of(application());

        device.run("writeprivateprofstring APN count 1\nwriteprivateprofstring APN AccessPointName0 internet\n"
                + "writeprivateprofstring APN DisplayName0 Office\nwriteprivateprofstring APN CountryCode0 310\n"
                + "writeprivateprofstring APN NetworkCode0 260\nwriteprivateprofstring APN IsDefault0 1\napply apn");
        await(() -> maker.getApnSettingsPolicy().getApnList().size() == 1);
        final long apn = maker.getApnSettingsPolicy().getApnList().get(0).getId();
        await(() -> Long.valueOf(apn).equals(state.get("apn.preferred")));

        device.run("writeprivateprofstring Firewall Rules Deny\nwriteprivateprofstring Firewall Deny0 10.0.0.1:80\napply Firewall\nsetfirewallproxy proxy.example.com 3128\n"
                + "setfirewallproxystate 1");
        await(() -> maker.getFirewallPolicy().getIptablesRules().contains("deny 10.0.0.1:80")
                && Boolean.TRUE.equals(state.get("firewall.proxyEnabled")));
        assertEquals("proxy.example.com:3128", state.get("firewall.proxy"));

        device.run("writeprivateprofstring Browser Cookies 0\nwriteprivateprofstring Browser Javascript 1\napply Browser\n"
                + "writeprivateprofstring WebBookmark Count 1\nwriteprivateprofstring WebBookmark Uri0 http://intranet/\n"
                + "writeprivateprofstring WebBookmark Title0 Intranet\napply WebBookmark");
        await(() -> Boolean.FALSE.equals(state.get("browser.cookies"))
                && state.map("bookmarks").containsKey("Intranet http://intranet/"));
        assertEquals(Boolean.TRUE, state.get("browser.javaScript"));
    }

    /**
     * The device's calls: the platform ends the one ringing when asked.
     */
    @Implements(TelecomManager.class)
    public static class ShadowEndingTelecomManager extends ShadowTelecomManager {
        private static boolean ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended = true;
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowEndingTelecomManager.class)
    public void phoneLimitsRestrictionsAndSimLockApplyBlockedCallsEndAndMarkedSmsReachTheAgent() throws Exception {
        shadowOf(application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        connect();
        final PhoneRestrictionPolicy phone = new EnterpriseDeviceManager(application()).getPhoneRestrictionPolicy();
        final EnterpriseState state = EnterpriseState.of(application());

        device.run("writeprivateprofstring PhoneLimits IncomingCalls 1;2;3\nwriteprivateprofstring PhoneLimits DataCalls 10;20;30\n"
                + "apply PhoneLimits\nwriteprivateprofstring CallRestriction OutgoingSms ^900\napply CallRestriction\n"
                + "sim_lock set 0000");
        await(() -> phone.getLimitOfIncomingCalls(PhoneRestrictionPolicy.LIMIT_BY_MONTH) == 3
                && "^900".equals(phone.getOutgoingSmsRestriction(false)));
        assertTrue(phone.isLimitNumberOfCallsEnabled());
        assertEquals(20L, phone.getLimitOfDataCalls(PhoneRestrictionPolicy.LIMIT_BY_WEEK));
        assertTrue(state.flag("phone.simLock", false));

        state.put("phone.callsCount", 7);
        device.run("reset_phone_limits calls");
        assertEquals(0, state.number("phone.callsCount", -1));

        device.run("writeprivateprofstring CallBlocking IncomingMode 1\nwriteprivateprofstring CallBlocking InNumber1 5551234\n"
                + "_adminmode off");
        settle();
        shadowOf((TelephonyManager) application().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        application().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        await(() -> ShadowEndingTelecomManager.ended);

        final byte[] body = GsmAlphabet.stringToGsm7BitPacked("%MC% hello agent");
        final ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x91, 0x55, 0x55, 0x00, 0x00, 0x52, 0x10, 0x10, 0x12, 0x00, 0x00, 0x00});
        pdu.write(body);
        application().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
        final NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> {
            for (final Notification notification : shadowOf(notifications).getAllNotifications()) {
                if ("hello agent".equals(shadowOf(notification).getContentText())) {
                    return true;
                }
            }
            return false;
        });
    }
}
