/*
 * Gathers device, agent and network facts for display and answers enrollment-state questions by
 * delegating to injected services. Static device facts come from OsVersion, while the name and
 * configured state come from the connection settings and agent manager. Display text is assembled
 * from the agent configuration, the version services and string resources read through the
 * context. No method changes state: each getter reads its sources again at call time, so results
 * reflect whatever those services report at that moment.
 */
package net.quaritor.mobicontrol.ui.models;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.MdmVersionService;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.mobicontrol.util.StringUtils;

public class BaseDeviceDetailsModel implements DeviceConfigurationModel {

    private final SettingsStorage storage;
    private final NetworkInfo networkInfo;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final AgentManager agentManager;
    private final AgentConfiguration agentConfiguration;
    private final AgentVersion agentVersion;
    private final MdmVersionService mdmVersionService;
    private final Context context;
    private final AdminModeDirector adminModeDirector;
    private ConnectionSettings connectionSettings;

    @Inject
    public BaseDeviceDetailsModel(
            SettingsStorage storage,
            NetworkInfo networkInfo,
            DeviceAdministrationManager deviceAdministrationManager,
            AgentManager agentManager,
            AgentConfiguration agentConfiguration,
            AdminModeDirector adminModeDirector,
            AgentVersion agentVersion,
            MdmVersionService mdmVersionService,
            Context context,
            ConnectionSettings connectionSettings) {
        this.storage = storage;
        this.networkInfo = networkInfo;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.agentManager = agentManager;
        this.agentConfiguration = agentConfiguration;
        this.agentVersion = agentVersion;
        this.mdmVersionService = mdmVersionService;
        this.context = context;
        this.adminModeDirector = adminModeDirector;
        this.connectionSettings = connectionSettings;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public String getIpAddress() {
        return networkInfo.getIpAddress(0);
    }

    @Override
    public String getManufacturer() {
        return OsVersion.getManufacturerName();
    }

    @Override
    public String getModel() {
        return OsVersion.getModel();
    }

    @Override
    public String getOsVersion() {
        return OsVersion.getVersionRelease();
    }

    @Override
    public String getDeviceName() {
        // Falls back to an empty string both when no name is stored and when the stored name still
        // contains the literal %AUTONUM% token, so callers never see that token.
        String returnString = "";

        Optional<String> deviceName = connectionSettings.getDeviceName();
        if (deviceName.isPresent() && !deviceName.get().contains("%AUTONUM%")) {
            returnString = deviceName.get();
        }

        return returnString;
    }

    @Override
    public boolean isConfigured() {
        return agentManager.hasConnectionConfiguration();
    }

    @Override
    public boolean isUnenrollBlocked() {
        // All three conditions must hold: admin mode is configured, the device is not currently in
        // admin mode, and the stored unenroll-blocked flag is true, with an absent flag counting
        // as false. Because && short-circuits, storage is only read when the first two checks
        // pass.
        return adminModeDirector.isAdminModeConfigured()
                && !adminModeDirector.isAdminMode()
                && storage.getValue(DisableUnenrollCommand.IS_UNENROLL_BLOCKED).getBoolean().or(false);
    }

    @Override
    public boolean isAdminActive() {
        return deviceAdministrationManager.isAdminActive();
    }

    @Override
    public String getConfigurationDetails() {

        // Builds "<api> (<mdm info>), <rc>": API text A, MDM info M and RC text R give "A (M), R",
        // and without MDM info the result is "A, R".
        StringBuilder versionBuilder = new StringBuilder();
        ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();
        versionBuilder.append(apiConfiguration.toDisplayString());


        Optional<String> mdmVersionInfo = mdmVersionService.getMdmVersionInfo();

        if (mdmVersionInfo.isPresent()) {
            versionBuilder.append(" (").append(mdmVersionInfo.get()).append(')');
        }

        RcConfiguration rcConfiguration = agentConfiguration.getRcConfiguration();
        versionBuilder.append(", ").append(rcConfiguration.toDisplayString());

        return versionBuilder.toString();
    }

    @Override
    public String getAgentVersion() {

        // The suffix is added when the package name contains "debug" anywhere. The format always
        // puts a space after the version text, so a non-debug build yields the display string
        // followed by a single space.
        String debugSuffix = context.getPackageName().contains("debug") ? "debug" : "";

        return String.format("%s %s", agentVersion.toDisplayString(), debugSuffix);
    }

    public String getWifiDetails() {
        String details;

        // 32 is the Wi-Fi connection type
        if (getNetworkInfo().getConnectionType() != 32) {
            details = getNetworkInfo().isWifiEnabled() ?
                    getResourceString(R.string.CellularValueUnreachable) :
                    getResourceString(R.string.WiFiIsTurnedOff);
        } else {
            // Produces "SSID - IP" when the SSID has non-blank text and just the IP otherwise,
            // taking the IP from getIpAddress.
            StringBuilder sb = new StringBuilder();
            String ssid = getNetworkInfo().getWiFiSsid();

            if (StringUtils.isNotBlank(ssid)) {
                sb.append(ssid).append(" - ");
            }

            sb.append(getIpAddress());

            details = sb.toString();
        }

        return details;
    }

    private String getResourceString(int resourceId) {
        return context.getString(resourceId);
    }
}
