/*
 * Guice module for vendor MDM versions 2 and 2.1. It binds the enterprise device manager and the
 * policy objects it returns, each as a fixed instance. configure looks the manager up as the
 * "enterprise_policy" system service and binds it and each policy from its getters. It then calls
 * configureDateTimePolicy, the hook subclasses override to change the date and time bindings.
 * getContext exposes the private context to subclasses.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.ApnSettingsPolicy;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.BluetoothPolicy;
import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.DateTimePolicy;
import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseVpnPolicy;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.FirewallPolicy;
import android.app.enterprise.LocationPolicy;
import android.app.enterprise.MiscPolicy;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.RoamingPolicy;
import android.app.enterprise.SecurityPolicy;
import android.app.enterprise.VpnPolicy;
import android.app.enterprise.WifiPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import org.jetbrains.annotations.NotNull;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({ Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21 })
@Id("samsung-core")
public class SamsungCoreMdmV2Module extends AbstractModule {
    private final Context context;

    public SamsungCoreMdmV2Module(@NotNull final Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // getSystemService returns null when no service is registered under that name, and the
        // cast assumes the returned object is an EnterpriseDeviceManager. In the null case the
        // first getter call below throws NullPointerException.
        EnterpriseDeviceManager enterpriseDeviceManager = (EnterpriseDeviceManager) context
                .getSystemService("enterprise_policy");

        // Guice reports binding the same type twice to different instances as an error. A subclass
        // that adds bindings must therefore choose types not bound here.
        bind(ApplicationPolicy.class).toInstance(enterpriseDeviceManager.getApplicationPolicy());
        bind(EnterpriseDeviceManager.class).toInstance(enterpriseDeviceManager);
        bind(RestrictionPolicy.class).toInstance(enterpriseDeviceManager.getRestrictionPolicy());
        bind(SecurityPolicy.class).toInstance(enterpriseDeviceManager.getSecurityPolicy());
        bind(PasswordPolicy.class).toInstance(enterpriseDeviceManager.getPasswordPolicy());
        bind(LocationPolicy.class).toInstance(enterpriseDeviceManager.getLocationPolicy());
        bind(BluetoothPolicy.class).toInstance(enterpriseDeviceManager.getBluetoothPolicy());
        bind(DeviceInventory.class).toInstance(enterpriseDeviceManager.getDeviceInventory());
        bind(FirewallPolicy.class).toInstance(enterpriseDeviceManager.getFirewallPolicy());
        bind(ExchangeAccountPolicy.class).toInstance(enterpriseDeviceManager.getExchangeAccountPolicy());
        bind(MiscPolicy.class).toInstance(enterpriseDeviceManager.getMiscPolicy());
        bind(BrowserPolicy.class).toInstance(enterpriseDeviceManager.getBrowserPolicy());
        // The policies the features, Wi-Fi, VPN, APN, phone and e-mail settings use, from the same
        // manager.
        bind(WifiPolicy.class).toInstance(enterpriseDeviceManager.getWifiPolicy());
        bind(PhoneRestrictionPolicy.class).toInstance(enterpriseDeviceManager.getPhoneRestrictionPolicy());
        bind(RoamingPolicy.class).toInstance(enterpriseDeviceManager.getRoamingPolicy());
        bind(VpnPolicy.class).toInstance(enterpriseDeviceManager.getVpnPolicy());
        bind(EnterpriseVpnPolicy.class).toInstance(enterpriseDeviceManager.getEnterpriseVpnPolicy());
        bind(ApnSettingsPolicy.class).toInstance(enterpriseDeviceManager.getApnSettingsPolicy());
        bind(EmailAccountPolicy.class).toInstance(enterpriseDeviceManager.getEmailAccountPolicy());
        // Called last, so an override such as SamsungCoreMdmV3Module's can change the date and
        // time bindings without repeating the list above.
        configureDateTimePolicy(enterpriseDeviceManager);
    }

    /**
     * Binds the date and time policy.
     */
    protected void configureDateTimePolicy(final EnterpriseDeviceManager enterpriseDeviceManager) {
        // SamsungCoreMdmV3Module replaces this body and binds DateTimePolicy itself; an override
        // that omits it leaves DateTimePolicy unbound.
        bind(DateTimePolicy.class).toInstance(enterpriseDeviceManager.getDateTimePolicy());
    }

    // Used by subclasses such as SamsungCoreMdmV4Module that need the context outside this class.
    public Context getContext() {
        return context;
    }

}
