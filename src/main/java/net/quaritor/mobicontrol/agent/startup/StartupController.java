/*
 * Runs agent startup for a holder activity until the listener's onReady fires. start() injects at
 * once when an injector already exists; otherwise it shows a splash and continues on the UI thread
 * once the injector is ready asynchronously. readSettingsAndStart classifies a main-action launch
 * with extras as installer, ELM migration, upgrade or plain, and reports progress to
 * StartupStateDirector. The director calls onReady once both its migration and configuration flags
 * are set. A migration launch finishes only when the migration COMPLETE message arrives in
 * receive.
 */
package net.quaritor.mobicontrol.agent.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DefaultAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.ConnectionInformationStorage;
import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.messagebus.ManualSubscription;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;

/**
 * Controls the 'Agent Startup' process before it can be used
 */
@ManualSubscription
public class StartupController implements MessageListener {

    @Inject
    private AgentManager agentManager;

    @Inject
    private AdminNotificationManager deviceAdminNotificationManager;

    @Inject
    private AgentConfiguration agentConfiguration;

    @Inject
    private ApplicationSignatureDetector applicationSignatureDetector;

    @Inject
    private DefaultAdministrationManager defaultAdministrationManager;

    @Inject
    private ConnectionInformationStorage connectionInformationStorage;

    @Inject
    private MessageBus messageBus;

    /**
     * Created in the constructor, so it exists before injection and before any message can arrive.
     */
    private final StartupStateDirector startupStateDirector;

    private final Activity holder;
    private final Intent intent;

    /**
     * @param holder   Holder activity
     * @param listener a listener called in response to state progression
     * @param intent   and Intent specifying the 'why' to Agent
     */
    public StartupController(Activity holder, AgentInitStateListener listener, Intent intent) {
        this.holder = holder;
        this.intent = intent;
        this.startupStateDirector = new StartupStateDirector(listener);
    }

    /**
     * Without an injector, only the splash is shown here; the remaining work is deferred to the
     * injector callback.
     */
    public void start() {
        if (BaseApplication.hasInjector()) {
            startAgent();
        } else {
            holder.setContentView(R.layout.splash);
            initializeState();
        }
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        if (message.isSameDestination("net.quaritor.mobicontrol.migration.COMPLETE")) {
            messageBus.unregisterListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
            Log.d("agent", "[StartupController][receive] Migration is complete");
            startupStateDirector.continueStarup();
        }
    }

    public boolean isConfigReceived() {
        return agentManager.isConfigReceived();
    }

    /**
     * Detects if the agent is started by an (system or non system) update
     *
     * @return boolean
     */
    private boolean isAgentUpgraded() {
        // Counts as an upgrade only when the extra equals the YES constant (a missing extra reads
        // as 0) and the device admin is not active.
        return (intent.getIntExtra(Constants.INTENT_AGENT_IS_UPGRADED_KEY, 0) == Constants.INTENT_AGENT_IS_UPGRADED_YES) && !defaultAdministrationManager.isAdminActive();
    }

    private void fillFromExtras(Intent intent) {
        connectionInformationStorage.restoreConnectionInformation(intent.getExtras());
    }

    /**
     * Order: admin activation handling, then restoring connection data from extras, then marking
     * migration as not needed.
     */
    private void installerStartHandler() {
        Log.d("agent", "[StartupController][readSettingsAndStart] Agent started by the Installer");

        handleInstallerDeviceAdminActivation();
        fillFromExtras(intent);
        startupStateDirector.noMigration();
    }

    private void migrationStartHandler() {
        Log.d("agent", "[SplashActivity][startAgent]Agent started by ELM Migration");
        // The listener is registered before IMPORT is sent, so a COMPLETE sent in response finds
        // it in place.
        messageBus.registerListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
        startMigration(intent);
    }

    private void upgradeStartHandler() {
        Log.d("agent", "[SplashActivity][startAgent]Agent started by the Upgrade (but not from Installer !)");

        if (!defaultAdministrationManager.isAdminActive()) {
            sendAdminNotificationInGenericAgent();
            fillFromExtras(intent);
        }

        startupStateDirector.noMigration();
    }

    private void startMigration(Intent intent) {
        Bundle bundle = new Bundle();
        // getExtras is non-null here because readSettingsAndStart reaches this path only after
        // checking extras.
        bundle.putString("originatingAgentPackage", intent.getExtras()
            .getString("originatingAgentPackage"));
        Message event = new Message("net.quaritor.mobicontrol.migration.IMPORT", null, bundle);
        messageBus.sendMessageAsync(event);
    }

    private void initializeState() {
        Log.d("agent", "[StartupController][initializeState]");

        // The callback thread is not fixed, so onInjectorReady moves the work onto the activity's
        // UI thread.
        BaseApplication.getInjectorAsync(new InjectorCallback() {
            @Override
            public void onInjector(Injector injector) {
                onInjectorReady();
            }
        });
    }

    private void onInjectorReady() {
        holder.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAgent();
            }
        });
    }

    private void startAgent() {
        // Must come first: readSettingsAndStart and every handler use the injected fields.
        BaseApplication.getInjector().injectMembers(this);

        readSettingsAndStart();
    }

    private void readSettingsAndStart() {
        // Only a main-action launch with extras is classified; any other launch tries external
        // storage and then sets both flags at once.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getExtras() != null) {

            //Agent upgrade scenarios
            int agentStartedFrom = intent.getIntExtra(Constants.INTENT_AGENT_ORIGIN_KEY, 0);
            // A missing origin extra reads as 0, and it reaches the upgrade check unless 0 equals
            // one of the origin constants.
            if (agentStartedFrom == Constants.STARTED_FROM_INSTALLER) {
                this.installerStartHandler();
            } else if (agentStartedFrom == Constants.STARTED_FROM_MIGRATION) {
                this.migrationStartHandler();
            } else if (this.isAgentUpgraded()) {
                this.upgradeStartHandler();
            } else {
                startupStateDirector.noMigration();
            }

            //No special scenario: logic of the script
            if (!agentManager.hasConnectionConfiguration()) {
                fillFromExtras(intent);
            }

            loadConfigFromExternalStorageIfRequired();

            // The configuration flag is set here only when a connection configuration now exists.
            // Otherwise onReady waits, and on the migration path COMPLETE sets both flags later.
            if (agentManager.hasConnectionConfiguration()) {
                agentManager.setConfigReady(true);
                startupStateDirector.setConfigurationDone();
            }

        } else { // started not from installer
            loadConfigFromExternalStorageIfRequired();
            // Sets both flags whether or not a configuration was loaded, so onReady follows.
            startupStateDirector.continueStarup();
        }
    }

    /**
     * Tries external storage only when no connection configuration exists, and marks the config
     * ready only if that load produced one.
     */
    private void loadConfigFromExternalStorageIfRequired() {
        if (!agentManager.hasConnectionConfiguration()) {
            agentManager.loadConfigurationFromExternalStorage();
            if (agentManager.hasConnectionConfiguration()) {
                agentManager.setConfigReady(true);
            }
        }
    }

    /**
     * A system-signed agent activates the device admin silently; otherwise a pending
     * device admin notification is added.
     */
    private void handleInstallerDeviceAdminActivation() {
        if (applicationSignatureDetector.matchesSystemSignature()) {
            Log.d("agent", "[SplashActivity][startAgent]Agent started by a plus installer");
            messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
        } else {
            Log.d("agent", "[SplashActivity][startAgent]Agent started by an Elm or a generic installer");
            addAdminNotificationForGeneric();
        }
    }

    /**
     * Only the generic MDM gets the pending admin notification on upgrade.
     */
    private void sendAdminNotificationInGenericAgent() {
        ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();
        if (apiConfiguration.hasActiveMdm(Mdm.GENERIC)) {
            addAdminNotificationForGeneric();
        }
    }

    private void addAdminNotificationForGeneric() {
        Log.d("agent", "[SplashActivity][startAgent]Generic agent: adding DeviceAdmin pending action");
        deviceAdminNotificationManager.addNotification();
    }

    /**
     * Not called from inside this class.
     */
    public void checkSettingsAndConnect() {
        messageBus.sendMessageSilently(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
    }

    /**
     * Holds two one-way flags; onReady is posted from each setter call made while both are true,
     * so a call after readiness posts it again.
     */
    private final class StartupStateDirector {

        private final AgentInitStateListener listener;

        private boolean migrationDone;

        private boolean configurationDone;

        private StartupStateDirector(AgentInitStateListener listener) {
            this.listener = listener;
        }

        /**
         * Synchronized so that setting a flag and checking readiness from different threads do not
         * interleave.
         */
        public synchronized void setMigrationDone() {
            this.migrationDone = true;
            checkReadiness();
        }

        public synchronized void setConfigurationDone() {
            this.configurationDone = true;
            checkReadiness();
        }

        public void noMigration() {
            setMigrationDone();
        }

        /**
         * Sets migration first, so onReady is posted from the configuration step unless
         * configuration was already done.
         */
        public void continueStarup() {
            setMigrationDone();
            setConfigurationDone();
        }

        private void checkReadiness() {
            if (migrationDone && configurationDone) {
                // Posted to the UI thread so the listener runs on the activity thread whichever
                // thread set the flag.
                holder.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReady();
                    }
                });
            }
        }
    }
}
