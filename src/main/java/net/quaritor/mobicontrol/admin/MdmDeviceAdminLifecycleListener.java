package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.agent.McSetupFinder;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.device.AgentUpgradeMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for device's admin life cycle. Upon agent start will check necessity of silent admin activation for agent version upgrade and configuration based
 * silent activation cases. Also it will store admin enabled state and version to shared preferences.
 */
@Subscribe({@To("net.quaritor.mobicontrol.lifecycle.startup"),
        @To("net.quaritor.mobicontrol.admin.ENABLE_SILENT")})
public class MdmDeviceAdminLifecycleListener implements MessageListener {

    // Seconds to wait on the scheduled executor before silent admin activation runs at startup.
    private static final long ADMIN_ENABLE_DELAY = 5;
    @VisibleForTesting
    static final String SILENT_ADMIN_ACTIVATION_KEY = "Device.SilentAdminActivation";
    @VisibleForTesting
    static final String ADMIN_PREFERENCES = "admin";
    // Despite its name, this key holds the agent build number saved at the last startup, not a
    // flag. If the key is absent, the agent has never started before.
    @VisibleForTesting
    static final String ENABLED_KEY = "enabled";


    private final MessageBus messageBus;
    private final ScheduledExecutorService scheduledExecutorService;

    private final Logger logger;
    private final Context context;
    private final AgentVersion version;
    private final McSetupFinder mcSetupFinder;
    private final MdmDeviceAdministrationManager mdmAdministrationManager;
    private final DatabaseHelper databaseHelper;
    private final AgentConfiguration agentConfiguration;

    @Inject
    public MdmDeviceAdminLifecycleListener(
            @NotNull Logger logger,
            @NotNull Context context,
            @NotNull AgentVersion version,
            @NotNull McSetupFinder mcSetupFinder,
            @NotNull MdmDeviceAdministrationManager mdmAdministrationManager,
            @NotNull DatabaseHelper databaseHelper,
            @NotNull AgentConfiguration agentConfiguration,
            @NotNull MessageBus messageBus,
            @NotNull ScheduledExecutorService scheduledExecutorService) {
        this.logger = logger;
        this.context = context;
        this.version = version;
        this.mcSetupFinder = mcSetupFinder;
        this.mdmAdministrationManager = mdmAdministrationManager;
        this.databaseHelper = databaseHelper;
        this.agentConfiguration = agentConfiguration;
        this.messageBus = messageBus;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[MdmDeviceAdminLifecycleListener][receive] - message: %s", message);

        if (message.isSameDestination("net.quaritor.mobicontrol.lifecycle.startup")) {
            handleAgentStartup();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT")) {
            // An explicit request activates at once on the receiving thread, without the startup
            // delay.
            mdmAdministrationManager.enableAdmin();
        }

        logger.debug("[MdmDeviceAdminLifecycleListener][receive] - end");
    }

    private void handleAgentStartup() {
        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - begin");

        // Must run before storeAdminEnabledState, which overwrites the stored build number that
        // upgrade detection compares against.
        if (isAgentUpgrade()) {
            sendAgentUpgradeNotification();
        }

        if (shouldEnableAdminSilently()) {
            logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - enabling admin silently");

            enableDeviceAdmin();
        } else {
            logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - no silent admin activation required");
        }

        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - storing activation state");
        // Kept last because the upgrade checks above need the previous build number. It is written
        // on every startup, even when no activation was scheduled.
        storeAdminEnabledState();

        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - end");
    }

    private void sendAgentUpgradeNotification() {
        final SharedPreferences pref = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        if (pref.contains(ENABLED_KEY)) {
            // This is the build number from the previous startup, sent as the old version
            // alongside the current one.
            int storedVersion = pref.getInt(ENABLED_KEY, 0);

            Message msg = AgentUpgradeMessage.create(storedVersion, version.getBuildNumber());
            logger.debug("[MdmDeviceAdminLifecycleListener][sendAgentUpgradeNotification] Sending upgrade notification - %s", msg);
            messageBus.sendMessageSilently(msg);
        }
    }

    private void enableDeviceAdmin() {
        logger.debug("[MdmDeviceAdminLifecycleListener][enableDeviceAdmin] - begin");
        // Returns at once; activation runs later on the executor thread, so the state stored
        // afterwards does not wait for it. The returned future is dropped, so an exception from
        // enableAdmin stays in it and is not logged here.
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                mdmAdministrationManager.enableAdmin();
            }
        }, ADMIN_ENABLE_DELAY, TimeUnit.SECONDS);

        logger.debug("[MdmDeviceAdminLifecycleListener][enableDeviceAdmin] - end");
    }

    private boolean shouldEnableAdminSilently() {
        // Checks run in order and stop at the first true. isAgentUpgrade reads the same preference
        // as the earlier call in handleAgentStartup and gives the same answer, since nothing is
        // written in between.
        return isSilentActivationConfigExists() ||
                isAgentUpgrade() ||
                databaseHelper.isUpgrade() ||
                isVendorSilentAdminSupported();
    }

    /**
     * Check agent upgrade or first start.
     * Checking on installed agent version and stored agent version.
     * Upgrade detection will be based on comparison of installed and stored versions.
     * Version comparison performed on agent build number.
     *
     * @return boolean - is it agent upgrade
     */
    private boolean isAgentUpgrade() {
        logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - begin");

        final SharedPreferences pref = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);

        // Any differing build number counts, including a lower one: stored 1200 with current 1250
        // gives true, and so does stored 1250 with current 1200.
        boolean upgrade = true;

        if (pref.contains(ENABLED_KEY)) {
            int storedVersion = pref.getInt(ENABLED_KEY, 0);

            logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - upgrade storedVersion: %s, actualVersion: %s",
                    storedVersion, version.getBuildNumber());

            if (storedVersion == version.getBuildNumber()) {
                upgrade = false;
            }
        } else {
            logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - first agent start - manual admin activation");
            // No stored build means first start, which is not an upgrade, so no upgrade message is
            // sent and only the other conditions can trigger silent activation.
            upgrade = false;
        }

        return upgrade;
    }

    /**
     * Check is silent admin activation specified in configuration.
     * Silent activation flag is read from the MC setup with property {@link #SILENT_ADMIN_ACTIVATION_KEY}
     * If such property exists and equals {@code 1} than property specified.
     *
     * @return boolean - is activation will happen silently
     */
    private boolean isSilentActivationConfigExists() {
        logger.debug("[MdmDeviceAdminLifecycleListener][isSilentActivationConfigExists] - begin");

        // Only exactly 1 enables it; a missing key reads as 0, and any other value is ignored.
        boolean silentActivation = mcSetupFinder.readMcSetup().getInt(SILENT_ADMIN_ACTIVATION_KEY, 0) == 1;
        logger.debug("[MdmDeviceAdminLifecycleListener][isSilentActivationConfigExists] - end - configSilentActivation? %s",
                silentActivation);

        return silentActivation;
    }

    /**
     * Check is current agent build silent activation supported by vendor side.
     * Can be done thru {@link Vendor#isSilentDeviceAdmin()}.
     *
     * @return boolean - is silent activation supported by vendor.
     */
    private boolean isVendorSilentAdminSupported() {
        final ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();
        final Vendor vendor = apiConfiguration.getVendor();
        return vendor.isSilentDeviceAdmin();
    }


    /**
     * Store actual device admin enabled state to shared preferences by {@link #ADMIN_PREFERENCES}
     * under {@link #ENABLED_KEY} name. Will store build number of active agent.
     */
    private void storeAdminEnabledState() {
        logger.debug("[MdmDeviceAdminLifecycleListener][storeAdminEnabledState] - begin");
        final SharedPreferences pref = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        editor.putInt(ENABLED_KEY, version.getBuildNumber());
        // commit writes synchronously, so the new build number is persisted before startup
        // handling ends.
        editor.commit();

        logger.debug("[MdmDeviceAdminLifecycleListener][storeAdminEnabledState] - end");
    }

}
