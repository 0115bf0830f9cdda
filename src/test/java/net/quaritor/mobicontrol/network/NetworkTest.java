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

import android.app.Activity;
import android.app.enterprise.SecurityPolicy;
import android.security.KeyChain;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EnterpriseState;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.VpnPolicy;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.security.KeyStore;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;
import com.garravel.android.aidl.MCNitroDeskClientService;
import com.garravel.android.aidl.MDMAgentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Set;
import com.google.inject.Key;

import java.util.concurrent.Callable;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.cert.PendingCertificateStore;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.ui.GenericAndroidCertInstallerActivity;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWifiManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network jobs, each run from the agent's start on the maker's configuration, with the
 * deployment server stand-in sending the scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PolicyDevice.SamsungApplication.class, shadows = NetworkTest.ShadowHotspotWifiManager.class)
public class NetworkTest {
    private static final long TIMEOUT = 20000;
    /** The agent's connection info message, which it sends when a script is done. */
    private static final int CONNECTION_INFO = 1;
    /** A self-signed test certificate, DER in Base64. */
    public static final String CERTIFICATE = "MIIBUDCB9qADAgECAgkAsvM8dcvjh7owCgYIKoZIzj0EAwIwGzEZMBcGA1UEAxMQUXVhcml0b3IgVGVzdCBDQTAgFw0y"
            + "NjEyMTUwMDQ4MzNaGA8yMTI2MTEyMTAwNDgzM1owGzEZMBcGA1UEAxMQUXVhcml0b3IgVGVzdCBDQTBZMBMGByqGSM49"
            + "AgEGCCqGSM49AwEHA0IABLoRzWBje/TqayPGOvCwF7ZMGDrlEdgjLKDF87G3cXDY/EN5gAJOjPzIn84poigx6/6aseRd"
            + "3p2RJaa33ZhzvlOjITAfMB0GA1UdDgQWBBTc3Bt8S9Akqt1TP2LKj6MYXVPadjAKBggqhkjOPQQDAgNJADBGAiEAid6y"
            + "Cfo/0ZpTyisUuX6Ck6JrsOXyRPFQR0OxvJK6n/oCIQCzWKAqmjZVqL81OJy4Yc2ZDrW7qIfukDzq5tOU+HFzGQ==";

    private DeploymentServerPeer server;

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
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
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
        AgentDevice.await(condition);
    }

    /**
     * Starts the agent's service and connects it to a new deployment server stand-in.
     */
    private void connectServer() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        AgentDevice.configure(server.getPort());
        AgentDevice.startService();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        AgentDevice.awaitState(StateId.CONNECTED);
    }

    /**
     * Has the stand-in send the script and waits for the agent to report it done, the device's
     * main thread running meanwhile.
     */
    private void run(final String script) throws Exception {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeString(script);
        body.writeInt(4);
        body.writeInt(0);
        body.writeBlob(new byte[0]);
        while (server.await(CONNECTION_INFO, 1) != null) {
            // drops those sent before
        }
        server.send(DeploymentServerPeer.SCRIPT, 0, body);
        await(() -> server.await(CONNECTION_INFO, 10) != null);
    }

    /**
     * Connects the agent, which makes itself administrator without asking when it starts.
     */
    private void connect() throws Exception {
        connectServer();
        get(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
        final ComponentName admin = get(Key.get(ComponentName.class, Admin.class));
        await(() -> ((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin));
        application().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        await(() -> get(AdminContext.class).isAdminActive());
        AgentDevice.drainPipeline();
    }

    @Test
    public void wifiNetworksFollowTheServerSettingsAndHotspotAccessRulesAndProxyApply() throws Exception {
        shadowOf(application().getPackageManager()).setSystemFeature("android.hardware.wifi", true);
        connect();
        final WifiPolicy policy = new EnterpriseDeviceManager(application()).getWifiPolicy();

        run("writeprivateprofstring Wifi Count 2\nwriteprivateprofstring Wifi SSID0 Office\n"
                + "writeprivateprofstring Wifi M0 2\nwriteprivateprofstring Wifi PW0 first\n"
                + "writeprivateprofstring Wifi SSID1 Guest\nwriteprivateprofstring Wifi M1 0\n__setwifi");
        await(() -> network("Office") != null && network("Guest") != null);
        assertEquals("\"first\"", network("Office").preSharedKey);

        run("writeprivateprofstring Wifi Count 1\nwriteprivateprofstring Wifi PW0 second\n__setwifi");
        await(() -> network("Guest") == null && "second".equals(policy.getWifiProfile("Office").psk));
        assertEquals("\"second\"", network("Office").preSharedKey);

        run("writeprivateprofstring WifiAp SSID Hotspot\napply WifiAp\nwifiapenable 1");
        assertEquals("Hotspot", wifi().getWifiApConfiguration().SSID);
        assertTrue(wifi().isWifiApEnabled());

        run("writeprivateprofstring WifiAccessRule Deny1 Cafe\n"
                + "writeprivateprofstring WifiAccessRule Exception1 Office\napply WifiAccessRule");
        await(() -> !policy.getWifiSsidsFromBlackLists().isEmpty() && !policy.getWifiSsidsFromWhiteLists().isEmpty());
        assertEquals("Cafe", policy.getWifiSsidsFromBlackLists().get(0).entries.get(0));
        assertEquals("Office", policy.getWifiSsidsFromWhiteLists().get(0).entries.get(0));
        assertTrue(policy.isWifiSsidRestrictionActive());

        final WifiConfiguration office = network("Office");
        office.setHttpProxy(ProxyInfo.buildDirectProxy("proxy", 8080));
        wifi().updateNetwork(office);
        run("resetwifiproxy Office");
        await(() -> network("Office").getHttpProxy() == null);

        run("writeprivateprofstring Wifi Count 0\n__setwifi");
        await(() -> network("Office") == null);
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
        run(script.append("apply vpn").toString());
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

        run("writeprivateprofstring APN count 1\nwriteprivateprofstring APN AccessPointName0 internet\n"
                + "writeprivateprofstring APN DisplayName0 Office\nwriteprivateprofstring APN CountryCode0 310\n"
                + "writeprivateprofstring APN NetworkCode0 260\nwriteprivateprofstring APN IsDefault0 1\napply apn");
        await(() -> maker.getApnSettingsPolicy().getApnList().size() == 1);
        final long apn = maker.getApnSettingsPolicy().getApnList().get(0).getId();
        await(() -> Long.valueOf(apn).equals(state.get("apn.preferred")));

        run("writeprivateprofstring Firewall Rules Deny\nwriteprivateprofstring Firewall Deny0 10.0.0.1:80\napply Firewall\nsetfirewallproxy proxy.example.com 3128\n"
                + "setfirewallproxystate 1");
        await(() -> maker.getFirewallPolicy().getIptablesRules().contains("deny 10.0.0.1:80")
                && Boolean.TRUE.equals(state.get("firewall.proxyEnabled")) && state.get("firewall.proxy") != null);
        assertEquals("proxy.example.com:3128", state.get("firewall.proxy"));

        run("writeprivateprofstring Browser Cookies 0\nwriteprivateprofstring Browser Javascript 1\napply Browser\n"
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

        run("writeprivateprofstring PhoneLimits IncomingCalls \"1;2;3\"\nwriteprivateprofstring PhoneLimits DataCalls \"10;20;30\"\n"
                + "apply PhoneLimits\nwriteprivateprofstring CallRestriction OutgoingSms ^900\napply CallRestriction\n"
                + "sim_lock set 0000");
        await(() -> phone.getLimitOfIncomingCalls(PhoneRestrictionPolicy.LIMIT_BY_MONTH) == 3
                && "^900".equals(phone.getOutgoingSmsRestriction(false)));
        assertTrue(phone.isLimitNumberOfCallsEnabled());
        assertEquals(20L, phone.getLimitOfDataCalls(PhoneRestrictionPolicy.LIMIT_BY_WEEK));
        assertTrue(state.flag("phone.simLock", false));

        state.put("phone.callsCount", 7);
        run("reset_phone_limits calls");
        assertEquals(0, state.number("phone.callsCount", -1));

        run("writeprivateprofstring CallBlocking IncomingMode 1\nwriteprivateprofstring CallBlocking InNumber1 5551234\n"
                + "_adminmode off");
        AgentDevice.drainPipeline();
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

    /**
     * The test certificate in a file on the device; its serial number as the agent names it.
     */
    private static String certificateFile() throws Exception {
        final File file = new File(application().getFilesDir(), "test.cer");
        Files.write(file.toPath(), Base64.getDecoder().decode(CERTIFICATE));
        return file.getPath();
    }

    private static String serialNumber() throws Exception {
        return CertificateHelper.serialNumberAsString(((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERTIFICATE)))).getSerialNumber());
    }

    @Test
    public void certificatesWaitForTheCredentialStorageAreInstalledOnceItOpensAndDeleted() throws Exception {
        connect();
        final SecurityPolicy security = new EnterpriseDeviceManager(application()).getSecurityPolicy();
        KeyStore.getInstance().lock();

        run("certimport -cert " + certificateFile() + " -ctype cert");
        assertEquals(1, get(PendingCertificateStore.class).getPendingCertificates().size());
        assertTrue(security.getInstalledCertificates().isEmpty());
        // A certificate of another issuer with the same serial number leaves this one pending.
        run("certdelete -issuer \"Other CA\" -sn " + serialNumber());
        assertEquals(1, get(PendingCertificateStore.class).getPendingCertificates().size());

        KeyStore.getInstance().unlock("credentials");
        get(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"));
        await(() -> security.getInstalledCertificates().size() == 1);
        assertTrue(get(PendingCertificateStore.class).getPendingCertificates().isEmpty());

        run("certdelete -issuer \"Quaritor Test CA\" -sn " + serialNumber());
        assertTrue(security.getInstalledCertificates().isEmpty());
    }

    @Test
    @Config(application = AgentDevice.NewProcessApplication.class)
    public void theGenericKeyChainInstallerScreenInstallsTheImportedCertificate() throws Exception {
        connectServer();
        run("certimport -cert " + certificateFile() + " -ctype cert");
        final Intent request = shadowOf(application()).getNextStartedActivity();
        assertEquals("net.quaritor.mobicontrol.CERTIFICATE_INSTALL", request.getAction());

        final GenericAndroidCertInstallerActivity screen = Robolectric.buildActivity(GenericAndroidCertInstallerActivity.class,
                request.setComponent(new ComponentName(application(), GenericAndroidCertInstallerActivity.class))).setup().get();
        final Intent keyChain = shadowOf(screen).getNextStartedActivity();
        assertEquals(KeyChain.createInstallIntent().getAction(), keyChain.getAction());
        assertArrayEquals(Base64.getDecoder().decode(CERTIFICATE), keyChain.getByteArrayExtra("CERT"));

        shadowOf(screen).receiveResult(keyChain, Activity.RESULT_OK, null);
        assertEquals(serialNumber(), get(CertificateMetadataStorage.class).getCertificates().get(0).getSerialNumber());
        assertTrue(get(PendingCertificateStore.class).getPendingCertificates().isEmpty());
        assertTrue(screen.isFinishing());
    }

    private static String exchange(final String password) {
        return "writeprivateprofstring XEAS accountCount 1\nwriteprivateprofstring XEAS id0 A1\nwriteprivateprofstring XEAS type0 S\n"
                + "writeprivateprofstring XEAS server0 mail.example.com\nwriteprivateprofstring XEAS user0 jdoe\n"
                + "writeprivateprofstring XEAS domain0 CORP\nwriteprivateprofstring XEAS emailAddress0 jdoe@example.com\n"
                + (password == null ? "writeprivateprofstring XEAS password0\n" : "writeprivateprofstring XEAS password0 " + password + "\n");
    }

    @Test
    public void exchangeAccountsAreCreatedWipedAndWaitForAMissingPassword() throws Exception {
        connect();
        final ExchangeAccountPolicy eas = new EnterpriseDeviceManager(application()).getExchangeAccountPolicy();

        run(exchange(null) + "apply eas");
        await(() -> get(PendingActionManager.class).hasPendingActionsByType(PendingActionType.EAS));
        assertEquals(-1, eas.getAccountId("CORP", "jdoe", "mail.example.com"));

        run(exchange("secret") + "apply eas");
        await(() -> eas.getAccountId("CORP", "jdoe", "mail.example.com") != -1);
        assertEquals("secret", eas.getAccountDetails(eas.getAccountId("CORP", "jdoe", "mail.example.com")).mHostAuthRecv.mPassword);
        await(() -> !get(PendingActionManager.class).hasPendingActionsByType(PendingActionType.EAS));

        run("apply wipeeas");
        await(() -> eas.getAccountId("CORP", "jdoe", "mail.example.com") == -1);
    }

    @Test
    public void popAndImapAccountsWaitForTheirPasswordsAndAreCreatedWithThem() throws Exception {
        connect();
        final StringBuilder script = new StringBuilder("writeprivateprofstring EmailConfig accountCount 2\n");
        final String[] types = {"P", "I"};
        for (int i = 0; i < types.length; i++) {
            for (final String setting : new String[]{"id M" + i, "type " + types[i], "address user" + i + "@example.com",
                    "inHost in.example.com", "inPort 995", "inUser user" + i, "outHost out.example.com", "outPort 465"}) {
                final String[] keyValue = setting.split(" ");
                script.append("writeprivateprofstring EmailConfig ").append(keyValue[0]).append(i).append(' ').append(keyValue[1]).append('\n');
            }
        }
        run(script.append("apply eas").toString());
        await(() -> get(PendingActionManager.class).getPendingActionsByType(PendingActionType.EMAIL).size() == 2);

        for (int i = 0; i < types.length; i++) {
            final Bundle entered = new Bundle();
            entered.putString("emailSettingsId", "M" + i);
            entered.putString("emailAddress", "user" + i + "@example.com");
            entered.putString("emailUserName", "user" + i);
            entered.putString("emailPassword", "secret");
            entered.putString("emailOutUserName", "user" + i);
            entered.putString("emailOutPassword", "secret");
            get(MessageBus.class).sendMessageSilently(Message.forDestinationAndAction(
                    "net.quaritor.mobicontrol.email.popimap.Processor", "apply_configuration", entered));
        }
        final EmailAccountPolicy email = new EnterpriseDeviceManager(application()).getEmailAccountPolicy();
        await(() -> email.getAccountId("user0@example.com", "in.example.com", "pop3") != -1
                && email.getAccountId("user1@example.com", "in.example.com", "imap") != -1);
    }

    @Test
    public void touchDownIsConfiguredAndWipedOverItsAidl() throws Exception {
        connect();
        final String touchDown = "com.nitrodesk.honey.nitroid";
        final Field signatures = MCNitroDeskClientService.class.getDeclaredField("NITRODESK_SIGNATURES");
        signatures.setAccessible(true);
        final PackageInfo info = new PackageInfo();
        info.packageName = touchDown;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = touchDown;
        info.applicationInfo.uid = 10123;
        info.signatures = new Signature[]{new Signature(((Set<?>) signatures.get(null)).iterator().next().toString())};
        shadowOf(application().getPackageManager()).installPackage(info);
        shadowOf(application().getPackageManager()).setPackagesForUid(10123, touchDown);
        final MDMAgentService mailClient = new MDMAgentService(application());
        final ComponentName agentService = new ComponentName(touchDown, "com.garravel.android.aidl.MDMAgentService");
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(MCNitroDeskClientService.MDM_CLIENT_NAME).setComponent(agentService), agentService, mailClient);
        final ComponentName clientService = new ComponentName(application(), MCNitroDeskClientService.class);
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(clientService), clientService,
                Robolectric.buildService(MCNitroDeskClientService.class).create().get().onBind(new Intent()));
        ShadowBinder.setCallingUid(10123);

        run("writeprivateprofstring XEAS accountCount 1\nwriteprivateprofstring XEAS id0 T1\nwriteprivateprofstring XEAS type0 N\n"
                + "writeprivateprofstring XEAS server0 mail.example.com\nwriteprivateprofstring XEAS user0 jdoe\n"
                + "writeprivateprofstring XEAS emailAddress0 jdoe@example.com\n__configureexhange");
        await(() -> mailClient.getConfiguration() != null);
        assertTrue(mailClient.getConfiguration().contains("server='mail.example.com'"));
        assertTrue(mailClient.getConfiguration().contains("userid='jdoe"));

        run("__wipeexchange");
        assertNull(mailClient.getConfiguration());
    }
}
