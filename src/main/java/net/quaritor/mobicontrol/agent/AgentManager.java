package net.quaritor.mobicontrol.agent;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.ssl.RootCertificateManager;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the agent configuration such as the logged user, debug/release status, etc.
 */
@Subscriber
public class AgentManager {

    /**
     * isTrialMode reads this key and onWipe deletes it.
     */
    public static final StorageKey ACTIVATION_STATE_KEY = StorageKey.forSectionAndKey("Activation", "State");

    @VisibleForTesting
    static final StorageKey USER_NAME_KEY = StorageKey.forSectionAndKey("_private", "UserName");
    @VisibleForTesting
    static final StorageKey DEVICE_READY_KEY = StorageKey.forSectionAndKey("_private", "configReady");
    @VisibleForTesting
    static final StorageKey CONNECTION_TIMEOUT_AD = StorageKey.forSectionAndKey("Connection", "ADAuthenticationTimeOut");

    /**
     * Kept only in memory and never written to storage. It is reset to "" on post-startup.
     */
    private String userPassword;

    private final ConnectionSettings connectionSettings;
    private final RootCertificateManager rootCertificateManager;
    private final McSetupFinder mcSetupFinder;
    private final Logger logger;
    private final SettingsStorage storage;
    private final ConnectionSettingsBackupService connectionSettingsBackupService;
    private final DeploymentServerStorage deploymentServerStorage;
    private final SocketConnectionSettings socketConnectionSettings;
    /**
     * Taken when the instance is created. setUserName does not change it, and because AgentManager
     * is bound as a singleton there is one value per process.
     */
    private final long logonTime;

    @Inject
    public AgentManager(@NotNull final SettingsStorage settingsStorage,
                        @NotNull final Logger logger,
                        @NotNull final McSetupFinder mcSetupFinder,
                        @NotNull final ConnectionSettings connectionSettings,
                        @NotNull final RootCertificateManager rootCertificateManager,
                        @NotNull final ConnectionSettingsBackupService connectionSettingsBackupService,
                        @NotNull final DeploymentServerStorage deploymentServerStorage,
                        @NotNull final SocketConnectionSettings socketConnectionSettings) {
        this.connectionSettings = connectionSettings;
        this.rootCertificateManager = rootCertificateManager;
        this.mcSetupFinder = mcSetupFinder;
        this.logger = logger;
        this.storage = settingsStorage;
        this.connectionSettingsBackupService = connectionSettingsBackupService;
        this.deploymentServerStorage = deploymentServerStorage;
        this.socketConnectionSettings = socketConnectionSettings;
        this.logonTime = System.currentTimeMillis();
    }

    /**
     * Indicates if the enrollment process is pending, i.e. whether an enrollment id is stored.
     *
     * @return true if the enrollment is pending, false otherwise.
     */
    public boolean isEnrollmentPending() {
        final String strEnrId = connectionSettings.getEnrollmentId().orNull();
        // An empty id counts as not pending, the same as an absent one.
        return !TextUtils.isEmpty(strEnrId);
    }

    /**
     * Checks whether the trial activation timer is in effect.
     *
     * @return <code>true</code> if the trial activation timer is running, <code>false</code> otherwise.
     */
    public boolean isTrialMode() {
        // A missing state reads as 0, which means trial. A device with no activation state,
        // including one after a wipe, is therefore in trial mode.
        final int trial = storage.getValue(ACTIVATION_STATE_KEY).getInteger().or(0);
        return trial == 0;
    }

    /**
     * Get the ADAuthenticationTimeout registry entry from section 'Connection' or the given default value if that registry entry is not present.
     *
     * @param defaultTimeoutAD the default value use if the registry entry ADAuthenticationTimeout is not present
     * @return the timeout to use.
     */
    public int getConnectionTimeoutAD(int defaultTimeoutAD) {
        // The default is used when the entry is missing or is not an integer.
        return storage.getValue(CONNECTION_TIMEOUT_AD).getInteger().or(defaultTimeoutAD);
    }
    /**
     * Checks whether there is a MDM configuration available.
     *
     * @return <code>true</code> if the MDM configuration exists, <code>false</code> otherwise
     */
    public boolean hasConnectionConfiguration() {
        logger.debug("[ConnectionSettings][hasConnectionConfiguration] - begin");

        final boolean hasDs = deploymentServerStorage.hasDeploymentServers();
        final String siteName = connectionSettings.getSiteName().orNull();
        final String deviceClass = connectionSettings.getDeviceClass().orNull();

        final String agentName = connectionSettings.getDeviceName().orNull();

        // Configured means at least one deployment server and a site name, plus either a device
        // name or a device class.
        final boolean isServerAndSiteNameGood = hasDs && !TextUtils.isEmpty(siteName);
        final boolean isAgentNameOrDeviceClassGood = !TextUtils.isEmpty(agentName) || !TextUtils.isEmpty(deviceClass);

        logger.debug("[ConnectionSettings][hasConnectionConfiguration] - hasDs: %s, siteName: %s, deviceClass: %s, agentName: %s",
                hasDs,
                siteName,
                deviceClass,
                agentName);

        final boolean isConfigured = isServerAndSiteNameGood && isAgentNameOrDeviceClassGood;

        logger.debug("[ConnectionSettings][hasConnectionConfiguration] - end - configuredFlag?: %s",
                isConfigured);

        return isConfigured;
    }

    /**
     * Attempts to load the MC setup file.
     * Once loaded, the settings are stored internally.
     */
    public synchronized void loadConfigurationFromExternalStorage() {

        final KeyValueString settingsFromMcSetup = mcSetupFinder.readMcSetup();

        // A missing or empty setup file leaves storage untouched, and certificates are not
        // reimported here.
        if (settingsFromMcSetup == null || settingsFromMcSetup.size() == 0) {
            return;
        }

        // Each name is parsed back into a section and key. Every value is stored as its string
        // form and overwrites any existing entry. The certificate import runs after this loop
        // because it reads from the settings just written.
        for (Map.Entry<String, Object> item : settingsFromMcSetup.getHashtable().entrySet()) {
            final String name = item.getKey();
            final Object val = item.getValue();
            storage.setValue(StorageKey.fromString(name), StorageValue.fromString(val.toString()));
        }

        // certificates contained in the loaded settings are imported as well
        rootCertificateManager.importCertificatesFromSettingsStorage();

    }

    /**
     * Get the name of the logged in user.
     *
     * @return the username
     */
    public String getUserName() {
        // Returns "" when no user name is stored.
        return storage.getValue(USER_NAME_KEY).getString().or("");
    }

    /**
     * Set the name of the user.
     *
     * @param userName the user name to record
     */
    public void setUserName(String userName) {
        storage.setValue(USER_NAME_KEY, StorageValue.fromString(userName));
    }

    /**
     * Get the time of logon.
     *
     * @return the time at logon
     */
    public long getLogonTime() {
        return logonTime;
    }

    /**
     * Get the user password.
     *
     * @return the user password
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Set the user password.
     *
     * @param password the password of the user
     */
    public void setUserPassword(String password) {
        userPassword = password;
    }


    /**
     * Check if the agent runs in debug mode.
     *
     * @return true if debug mode is enabled, false otherwise
     */
    public boolean isDebugVersion() {
        return connectionSettings.isDebugMode();
    }

    /**
     * Enable or disable the debug mode of the agent.
     *
     * @param enabled - true to enable debug mode,
     *                false otherwise            
     */
    public void setDebugVersion(boolean enabled) {
        connectionSettings.setDebugMode(enabled);
    }

    /**
     * Check if the config is received from MC.
     *
     * @return true if the configuration has been received from the server, false otherwise.
     */
    public boolean isConfigReceived() {
        // Stays false until the device-ready message arrives. A wipe deletes the key, which brings
        // it back to false.
        return storage.getValue(DEVICE_READY_KEY).getBoolean().or(false);
    }

    /**
     * The order matters. Certificates already in storage are imported first. The setup file is
     * tried only when no complete configuration exists, and the backup only when the setup file
     * still did not give one. An existing complete configuration is never overwritten.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() throws MessageListenerException {

        setUserPassword("");
        rootCertificateManager.importCertificatesFromSettingsStorage();

        if (!hasConnectionConfiguration()) {
            loadConfigurationFromExternalStorage();
            if (!hasConnectionConfiguration()) {
                connectionSettingsBackupService.loadConfigurationFromBackupStorage();
            }
        }

    }

    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onConfigReceived() {
        setConfigReady(true);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onWipe() {
        // The wipe clears connection, socket and deployment-server settings, the ready flag and
        // the activation state, so the device returns to trial mode. It also drops the "Device"
        // and "Info" sections. The stored user name is kept.
        connectionSettings.clear();
        socketConnectionSettings.clear();
        deploymentServerStorage.clear();

        storage.deleteKey(DEVICE_READY_KEY);
        storage.deleteKey(ACTIVATION_STATE_KEY);
        storage.deleteSection("Device");
        storage.deleteSection("Info");
    }

    public void setConfigReady(boolean isReady) {
        logger.debug("[AgentManager] - Config Received");
        // Passing false stores an explicit false rather than deleting the key. isConfigReceived
        // reads both the same way.
        storage.setValue(DEVICE_READY_KEY, StorageValue.fromBoolean(isReady));
    }
}
