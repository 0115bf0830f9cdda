package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemProperties;

/**
 * Stand-in for the phone maker's device manager (android.app.enterprise.EnterpriseDeviceManager),
 * reached by {@code new EnterpriseDeviceManager(context)} and by
 * {@code context.getSystemService("enterprise_policy")}. Its policies keep what they are set to in
 * {@link EnterpriseState}. The SDK version is the device's system property
 * {@value #SDK_VERSION_PROPERTY} ("major_minor_patch"), {@value #DEFAULT_SDK_VERSION} when unset.
 */
public class EnterpriseDeviceManager {
    public static final String SERVICE = "enterprise_policy";
    public static final String SDK_VERSION_PROPERTY = "ro.enterprise.sdk.version";
    public static final String DEFAULT_SDK_VERSION = "4_0_1";

    /** The SDK version; its text is the version's numbers joined by "_". */
    public static final class EnterpriseSdkVersion {
        private final String version;

        EnterpriseSdkVersion(final String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return version;
        }
    }

    private final EnterpriseState state;

    public EnterpriseDeviceManager(final Context context) {
        state = EnterpriseState.of(context);
    }

    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return new EnterpriseSdkVersion(SystemProperties.get(SDK_VERSION_PROPERTY, DEFAULT_SDK_VERSION));
    }

    public boolean isAdminActive(final ComponentName admin) {
        return ((DevicePolicyManager) state.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin);
    }

    /** Makes the admin active without asking the user, as the platform does for a system application. */
    public void setActiveAdmin(final ComponentName admin, final boolean refreshing) {
        ((DevicePolicyManager) state.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin, refreshing);
    }

    public boolean getAdminRemovable() {
        return state.flag("adminRemovable");
    }

    public boolean setAdminRemovable(final boolean removable) {
        return state.put("adminRemovable", removable);
    }

    public void reboot(final String reason) {
        ((PowerManager) state.getContext().getSystemService(Context.POWER_SERVICE)).reboot(reason);
    }

    public int getMinPasswordComplexChars(final ComponentName admin) {
        return getPasswordPolicy().getMinPasswordComplexChars(admin);
    }

    public void setMinPasswordComplexChars(final ComponentName admin, final int count) {
        getPasswordPolicy().setMinPasswordComplexChars(admin, count);
    }

    public int getPasswordExpires(final ComponentName admin) {
        return getPasswordPolicy().getPasswordExpires(admin);
    }

    public void setPasswordExpires(final ComponentName admin, final int days) {
        getPasswordPolicy().setPasswordExpires(admin, days);
    }

    public int getPasswordHistory(final ComponentName admin) {
        return getPasswordPolicy().getPasswordHistory(admin);
    }

    public void setPasswordHistory(final ComponentName admin, final int count) {
        getPasswordPolicy().setPasswordHistory(admin, count);
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(state);
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return new BluetoothPolicy(state);
    }

    public BrowserPolicy getBrowserPolicy() {
        return new BrowserPolicy(state);
    }

    public DateTimePolicy getDateTimePolicy() {
        return new DateTimePolicy(state);
    }

    public DeviceInventory getDeviceInventory() {
        return new DeviceInventory(state);
    }

    public EmailPolicy getEmailPolicy() {
        return new EmailPolicy(state);
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return new ExchangeAccountPolicy(state);
    }

    public FirewallPolicy getFirewallPolicy() {
        return new FirewallPolicy(state);
    }

    public LocationPolicy getLocationPolicy() {
        return new LocationPolicy(state);
    }

    public MiscPolicy getMiscPolicy() {
        return new MiscPolicy(state);
    }

    public PasswordPolicy getPasswordPolicy() {
        return new PasswordPolicy(state);
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy(state);
    }

    public RoamingPolicy getRoamingPolicy() {
        return new RoamingPolicy(state);
    }

    public SecurityPolicy getSecurityPolicy() {
        return new SecurityPolicy(state);
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return new ApnSettingsPolicy(state);
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return new EmailAccountPolicy(state);
    }

    public EnterpriseVpnPolicy getEnterpriseVpnPolicy() {
        return new EnterpriseVpnPolicy(state);
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return new PhoneRestrictionPolicy(state);
    }

    public VpnPolicy getVpnPolicy() {
        return new VpnPolicy(state);
    }

    public WifiPolicy getWifiPolicy() {
        return new WifiPolicy(state);
    }
}
