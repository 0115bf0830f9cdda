package net.quaritor.mobicontrol.agent;

import android.app.Application;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.comm.communication.module.CommGeneralRequestModule;
import net.quaritor.comm.communication.module.CommunicationModule;
import net.quaritor.mobicontrol.SamsungCoreMdmV1Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV1Platform10Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV2Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV3Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV4Module;
import net.quaritor.mobicontrol.admin.AdminModule;
import net.quaritor.mobicontrol.admin.Plus30AdminModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV2AdminModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3AdminModule;
import net.quaritor.mobicontrol.advsettings.AdvancedSettingsModule;
import net.quaritor.mobicontrol.alert.AlertModule;
import net.quaritor.mobicontrol.apn.SamsungMdmV2ApnModule;
import net.quaritor.mobicontrol.appcatalog.AppCatalogModule;
import net.quaritor.mobicontrol.appcontrol.GenericApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistModule;
import net.quaritor.mobicontrol.auth.EnterpriseMdmAuthModule;
import net.quaritor.mobicontrol.auth.Generic30AuthModule;
import net.quaritor.mobicontrol.auth.GenericAuthModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV1AuthModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV21AuthModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV4AuthModule;
import net.quaritor.mobicontrol.browser.SamsungBrowserApplyModule;
import net.quaritor.mobicontrol.browser.SamsungMdmV2BrowserPolicyModule;
import net.quaritor.mobicontrol.browser.SamsungMdmV401BrowserPolicyModule;
import net.quaritor.mobicontrol.browser.bookmark.SamsungMdmV2WebBookmarkModule;
import net.quaritor.mobicontrol.cert.GenericCertificateModule;
import net.quaritor.mobicontrol.cert.SamsungMdmV2CertificateModule;
import net.quaritor.mobicontrol.container.ContainerModule;
import net.quaritor.mobicontrol.contentmanagement.ContentManagementModule;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.customdata.CustomDataModule;
import net.quaritor.mobicontrol.datacollection.DataCollectionModule;
import net.quaritor.mobicontrol.datacollection.SamsungDataCollectionModule;
import net.quaritor.mobicontrol.device.DeviceModule;
import net.quaritor.mobicontrol.device.PlusDeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV1DeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV2DeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV3LockscreenStringModule;
import net.quaritor.mobicontrol.device.SamsungMdmV4LockscreenOverlayModule;
import net.quaritor.mobicontrol.email.SamsungMdmV21EmailModule;
import net.quaritor.mobicontrol.email.SamsungMdmV2EmailModule;
import net.quaritor.mobicontrol.email.SamsungMdmV3EmailModule;
import net.quaritor.mobicontrol.email.SamsungMdmV4EmailModule;
import net.quaritor.mobicontrol.email.exchange.SamsungMdmExchangeAddonModule;
import net.quaritor.mobicontrol.email.popimap.SamsungMdm2EmailAddonModule;
import net.quaritor.mobicontrol.email.popimap.SamsungMdm3EmailAddonModule;
import net.quaritor.mobicontrol.email.popimap.SamsungMdm4EmailAddonModule;
import net.quaritor.mobicontrol.encryption.EnterpriseMdm30EncryptionModule;
import net.quaritor.mobicontrol.encryption.GenericEncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV1EncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV3EncryptionModule;
import net.quaritor.mobicontrol.environment.EnvironmentModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise22MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise23MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise30MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise40MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.GenericFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV1FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV21FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV2FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV3FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV4FeatureControlModule;
import net.quaritor.mobicontrol.firewall.SamsungMdmV2FirewallModule;
import net.quaritor.mobicontrol.gcm.GcmModule;
import net.quaritor.mobicontrol.geofence.GeofenceModule;
import net.quaritor.mobicontrol.hardware.HardwareModule;
import net.quaritor.mobicontrol.hardware.SamsungMdm2xHardwareModule;
import net.quaritor.mobicontrol.installer.GenericRemoveInstallerModule;
import net.quaritor.mobicontrol.installer.InstallerHideModule;
import net.quaritor.mobicontrol.installer.RemoveInstallerModule;
import net.quaritor.mobicontrol.license.SamsungElmCompatibilityModule;
import net.quaritor.mobicontrol.locale.LocaleModule;
import net.quaritor.mobicontrol.location.LocationModule;
import net.quaritor.mobicontrol.lockdown.AcerLockdownModule;
import net.quaritor.mobicontrol.lockdown.EnterpriseLockdownModule;
import net.quaritor.mobicontrol.lockdown.GenericLockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm2LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm3LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm4LockdownModule;
import net.quaritor.mobicontrol.logging.SamsungMdmV4MdmLogModule;
import net.quaritor.mobicontrol.macro.MacroModule;
import net.quaritor.mobicontrol.macro.SamsungMdmMacroModule;
import net.quaritor.mobicontrol.messagebus.MessageBusModule;
import net.quaritor.mobicontrol.module.AbstractInjectorProvider;
import net.quaritor.mobicontrol.module.FeatureModuleVisitor;
import net.quaritor.mobicontrol.module.ModuleVisitor;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.multiuser.GenericMultiUserModule;
import net.quaritor.mobicontrol.multiuser.Plus41MultiUserModule;
import net.quaritor.mobicontrol.outofcontact.OutOfContactModule;
import net.quaritor.mobicontrol.packager.PackagerModule;
import net.quaritor.mobicontrol.pendingaction.PendingActionModule;
import net.quaritor.mobicontrol.phone.CallPolicyModule;
import net.quaritor.mobicontrol.phone.SamsungMdmV2PhoneRestrictionsModule;
import net.quaritor.mobicontrol.phone.SamsungMdmV4SimLockModule;
import net.quaritor.mobicontrol.pipeline.PipelineModule;
import net.quaritor.mobicontrol.policy.PolicyModule;
import net.quaritor.mobicontrol.remotecontrol.RcMatchers;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.script.DownloadManagerModule;
import net.quaritor.mobicontrol.script.SamsungMdmScriptModule;
import net.quaritor.mobicontrol.script.ScriptModule;
import net.quaritor.mobicontrol.sdcard.SdCardModule;
import net.quaritor.mobicontrol.service.ServiceModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.settingscontrol.SettingsControlModule;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusModule;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterModule;
import net.quaritor.mobicontrol.snapshot.EnterpriseSnapshotModule;
import net.quaritor.mobicontrol.snapshot.SnapshotModule;
import net.quaritor.mobicontrol.storage.Android30SQLiteOpenHelperModule;
import net.quaritor.mobicontrol.storage.StorageModule;
import net.quaritor.mobicontrol.storage.helper.DefaultSQLiteOpenHelperModule;
import net.quaritor.mobicontrol.timesync.AndroidTimeSyncModule;
import net.quaritor.mobicontrol.timesync.SamsungMdmV2TimeSyncModule;
import net.quaritor.mobicontrol.ui.SamsungUiModule;
import net.quaritor.mobicontrol.ui.UiModule;
import net.quaritor.mobicontrol.vpn.SamsungMdmV2VpnModule;
import net.quaritor.mobicontrol.vpn.SamsungMdmV3VpnModule;
import net.quaritor.mobicontrol.webclip.WebClipModule;
import net.quaritor.mobicontrol.wifi.GenericWifiModule;
import net.quaritor.mobicontrol.wifi.Plus42WifiConfigHelperModule;
import net.quaritor.mobicontrol.wifi.SamsungManagedWifiFixModule;
import net.quaritor.mobicontrol.wifi.SamsungWifiModule;
import net.quaritor.mobicontrol.wifi.UrovoWifiModule;
import net.quaritor.mobicontrol.wifi.WifiProxyModule;
import net.quaritor.mobicontrol.wifi.accesslist.SamsungMdmV3WifiAccessListModule;
import net.quaritor.mobicontrol.wifi.ap.Enterprise22WifiApModule;
import net.quaritor.mobicontrol.wifi.ap.EnterpriseWifiApModule;
import net.quaritor.ssl.SslModule;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the agent's injector from every module of the tree; the configuration detected on the
 * device picks one module per id.
 */
public class AgentInjectorProvider extends AbstractInjectorProvider {

    /**
     * Every module with an {@link net.quaritor.mobicontrol.module.Id}, in one list.
     */
    private static final List<Class<? extends AbstractModule>> MODULES = Arrays.<Class<? extends AbstractModule>>asList(
            AcerLockdownModule.class,
            AdminModule.class,
            AdvancedSettingsModule.class,
            AgentModule.class,
            AlertModule.class,
            Android30SQLiteOpenHelperModule.class,
            AndroidModule.class,
            AndroidTimeSyncModule.class,
            AntivirusModule.class,
            AppCatalogModule.class,
            CallPolicyModule.class,
            CommGeneralRequestModule.class,
            CommunicationModule.class,
            ContainerModule.class,
            ContentManagementModule.class,
            CustomDataModule.class,
            DataCollectionModule.class,
            DefaultSQLiteOpenHelperModule.class,
            DeviceModule.class,
            DownloadManagerModule.class,
            Enterprise22MdmFeatureControlModule.class,
            Enterprise22WifiApModule.class,
            Enterprise23MdmFeatureControlModule.class,
            Enterprise30MdmFeatureControlModule.class,
            Enterprise40MdmFeatureControlModule.class,
            EnterpriseLockdownModule.class,
            EnterpriseMdm30EncryptionModule.class,
            EnterpriseMdmAuthModule.class,
            EnterpriseSnapshotModule.class,
            EnterpriseWifiApModule.class,
            EnvironmentModule.class,
            ExecutorModule.class,
            GcmModule.class,
            Generic30AuthModule.class,
            GenericApplicationControlModule.class,
            GenericAuthModule.class,
            GenericCertificateModule.class,
            GenericEncryptionModule.class,
            GenericFeatureControlModule.class,
            GenericLockdownModule.class,
            GenericMultiUserModule.class,
            GenericRemoveInstallerModule.class,
            GeofenceModule.class,
            HardwareModule.class,
            InstallerHideModule.class,
            LocaleModule.class,
            LocationModule.class,
            MacroModule.class,
            ManualBlacklistModule.class,
            MessageBusModule.class,
            OutOfContactModule.class,
            PackagerModule.class,
            PendingActionModule.class,
            PipelineModule.class,
            Plus30AdminModule.class,
            Plus41MultiUserModule.class,
            Plus42WifiConfigHelperModule.class,
            PlusApplicationControlModule.class,
            PlusDeviceModule.class,
            PolicyModule.class,
            RemoveInstallerModule.class,
            SamsungBrowserApplyModule.class,
            SamsungCoreMdmV1Module.class,
            SamsungCoreMdmV1Platform10Module.class,
            SamsungCoreMdmV2Module.class,
            SamsungCoreMdmV3Module.class,
            SamsungCoreMdmV4Module.class,
            SamsungDataCollectionModule.class,
            SamsungElmCompatibilityModule.class,
            SamsungManagedWifiFixModule.class,
            SamsungMdm2EmailAddonModule.class,
            SamsungMdm2LockdownModule.class,
            SamsungMdm2xHardwareModule.class,
            SamsungMdm3EmailAddonModule.class,
            SamsungMdm3LockdownModule.class,
            SamsungMdm4EmailAddonModule.class,
            SamsungMdm4LockdownModule.class,
            SamsungMdmApplicationControlModule.class,
            SamsungMdmExchangeAddonModule.class,
            SamsungMdmMacroModule.class,
            SamsungMdmScriptModule.class,
            SamsungMdmV1AuthModule.class,
            SamsungMdmV1DeviceModule.class,
            SamsungMdmV1EncryptionModule.class,
            SamsungMdmV1FeatureControlModule.class,
            SamsungMdmV21AuthModule.class,
            SamsungMdmV21EmailModule.class,
            SamsungMdmV21FeatureControlModule.class,
            SamsungMdmV2AdminModule.class,
            SamsungMdmV2ApnModule.class,
            SamsungMdmV2BrowserPolicyModule.class,
            SamsungMdmV2CertificateModule.class,
            SamsungMdmV2DeviceModule.class,
            SamsungMdmV2EmailModule.class,
            SamsungMdmV2FeatureControlModule.class,
            SamsungMdmV2FirewallModule.class,
            SamsungMdmV2PhoneRestrictionsModule.class,
            SamsungMdmV2TimeSyncModule.class,
            SamsungMdmV2VpnModule.class,
            SamsungMdmV2WebBookmarkModule.class,
            SamsungMdmV3AdminModule.class,
            SamsungMdmV3EmailModule.class,
            SamsungMdmV3EncryptionModule.class,
            SamsungMdmV3FeatureControlModule.class,
            SamsungMdmV3LockscreenStringModule.class,
            SamsungMdmV3VpnModule.class,
            SamsungMdmV3WifiAccessListModule.class,
            SamsungMdmV401BrowserPolicyModule.class,
            SamsungMdmV4AuthModule.class,
            SamsungMdmV4EmailModule.class,
            SamsungMdmV4FeatureControlModule.class,
            SamsungMdmV4LockscreenOverlayModule.class,
            SamsungMdmV4MdmLogModule.class,
            SamsungMdmV4SimLockModule.class,
            SamsungUiModule.class,
            SamsungWifiModule.class,
            ScriptModule.class,
            SdCardModule.class,
            ServiceModule.class,
            SettingsControlModule.class,
            SettingsModule.class,
            SnapshotModule.class,
            SslModule.class,
            StorageModule.class,
            UiModule.class,
            UrovoWifiModule.class,
            WebClipModule.class,
            WebfilterModule.class,
            WifiProxyModule.class,
            GenericWifiModule.class);

    public AgentInjectorProvider(@NotNull final Application application) {
        super(application, "mobicontrol.log", "soti");
    }

    @Override
    protected List<ModuleVisitor> createModuleVisitors() {
        return Collections.<ModuleVisitor>singletonList(new FeatureModuleVisitor());
    }

    @Override
    protected ModulesRegistry createModulesRegistry() {
        return new ModulesRegistry(MODULES);
    }

    /**
     * No device remote control API is required: any configuration gets the module without one.
     */
    @Override
    protected RcModuleFactory createRcModuleFactory() {
        final RcModuleFactory factory = new RcModuleFactory();
        factory.addModule(RcMatchers.any(), new AbstractModule() {
            @Override
            protected void configure() {
            }
        });
        return factory;
    }
}
