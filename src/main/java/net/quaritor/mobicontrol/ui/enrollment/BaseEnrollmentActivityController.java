/*
 * Drives device enrollment from an Android screen. It clears cached configuration, stores either
 * an enrollment id or a single deployment server address, then uses the message bus to disconnect
 * the service if needed and connect it silently. Replies arrive as bus messages in receive, which
 * routes them to handlers that report progress, success, cancellation or failure through subclass
 * hooks. onCreate must run first, because it stores the Activity used for strings and toasts and
 * subscribes the controller to every destination. A user-trust flag, set by SSL user-auth-mode
 * messages, suppresses connection-state failure handling until an unenroll command or a failure
 * clears it.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.statemachine.MobiControlStateMachine;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.DeploymentServerList;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.DeploymentServerStorageSection;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.ManualSubscription;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.script.command.AgentWipeCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Abstract base: subclasses supply the UI hooks (progress, success, cancel, authentication errors,
 * destroy), while this class owns the bus subscription and the enrollment commands.
 */
@ManualSubscription
public abstract class BaseEnrollmentActivityController implements MessageListener {
    /**
     * In milliseconds: 300 * 1000 = 300000, the value passed to
     * agentManager.getConnectionTimeoutAD when the Active Directory timeout is chosen.
     */
    private static final int CONNECTION_TIMEOUT_ACTIVE_DIRECTORY = 300 * 1000; // increased time out for AD
    /**
     * Tick period of the CountDownTimer in showError; each tick re-shows the toast.
     */
    private static final int TOAST_DISPLAY_TIMER_TICK = 1 * 1000;
    /**
     * Length of that timer: 3000 ms of repeated showing after the first toast.
     */
    private static final int TOAST_DISPLAY_ADDITIONAL_TIME = 3 * 1000;
    /**
     * Bus destinations registered in registerListeners. receive matches incoming messages against
     * these same strings, so a destination without a matching branch there is delivered but does
     * nothing.
     */
    private static final String[] DESTINATIONS = { "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
            "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION", "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED",
            "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED", "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED",
            "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
            "net.quaritor.ssl.USER_AUTH_MODE", "net.quaritor.mobicontrol.service.Control"
    };

    private final Logger logger;
    private final MessageBus messageBus;
    private final Snapshot snapshot;
    private final ConnectionSettings connectionSettings;
    private final SettingsStorage settingsStorage;
    private final AgentManager agentManager;
    private final MobiControlStateMachine stateMachine;

    /**
     * A mutable copy, so the second constructor can append subclass destinations; registration and
     * unregistration both iterate it.
     */
    private final List<String> destinationsList = new ArrayList<>();
    /**
     * In milliseconds, 30000 until a setter changes it; this class only stores it and exposes it
     * through the getter.
     */
    private int connectionTimeout = 30 * 1000; // default connection timeout.

    /**
     * Null until onCreate runs. The no-network, error and state-change handlers and showError all
     * call into it, so onCreate must come first.
     */
    private Activity parent;
    /**
     * Keeps registerListeners from subscribing twice; unregisterListeners resets it so that a
     * later onCreate subscribes again.
     */
    private boolean wasRegistered = false;
    /**
     * When true, connection-state changes are not treated as failures; starts false.
     */
    private boolean isUserTrustMode;

    private DeploymentServerStorage deploymentServerStorage;
    private SocketConnectionSettings socketConnectionSettings;

    /**
     * Stores every collaborator and seeds destinationsList with the fixed DESTINATIONS.
     */
    protected BaseEnrollmentActivityController(MessageBus messageBus, Logger logger, Snapshot snapshot,
                                               ConnectionSettings connectionSettings, SettingsStorage settingsStorage,
                                               AgentManager agentManager, MobiControlStateMachine stateMachine,
                                               DeploymentServerStorage deploymentServerStorage, SocketConnectionSettings socketConnectionSettings) {
        this.messageBus = messageBus;
        this.logger = logger;
        this.snapshot = snapshot;
        this.connectionSettings = connectionSettings;
        this.settingsStorage = settingsStorage;
        this.agentManager = agentManager;
        this.stateMachine = stateMachine;
        this.deploymentServerStorage = deploymentServerStorage;
        this.socketConnectionSettings = socketConnectionSettings;
        destinationsList.addAll(Arrays.asList(DESTINATIONS));
    }

    /**
     * Delegates to the main constructor, then appends extraDestinations after the fixed ones;
     * duplicates are not filtered out.
     */
    protected BaseEnrollmentActivityController(MessageBus messageBus,
                                               Logger logger,
                                               Snapshot snapshot,
                                               ConnectionSettings connectionSettings,
                                               SettingsStorage settingsStorage,
                                               AgentManager agentManager,
                                               List<String> extraDestinations, MobiControlStateMachine stateMachine,
                                               DeploymentServerStorage deploymentServerStorage, SocketConnectionSettings socketConnectionSettings) {
        this(messageBus, logger, snapshot, connectionSettings, settingsStorage, agentManager, stateMachine, deploymentServerStorage, socketConnectionSettings);
        destinationsList.addAll(extraDestinations);
    }

    public abstract void onDestroy();

    /**
     * Returns whether the server code is a critical enrollment error.
     */
    private static boolean isCriticalError(final ServerCode code) {
        final boolean result;

        switch (code) {
            case SYNC_RESULT_OK:
            case SYNC_ENROLLMENT_OK:
            case SYNC_RESULT_BAD_SNAPSHOT:
            case SYNC_RESULT_AUTH_REQUIRED:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                result = false;
                break;

            default:
                result = true;
                break;
        }
        return result;
    }

    protected int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    /**
     * Only stores and logs the value; nothing in this class reads it except getConnectionTimeout.
     */
    protected void setConnectionTimeout(final int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        logger.debug("[BaseEnrollmentActivityController][setConnectionTimeout] reset connection timeout to: %s",this.connectionTimeout);
    }

    /**
     * agentManager picks the final value, given 300000 ms.
     */
    protected void setConnectionTimeoutForActiveDirectory() {
        // Active Directory enrollment uses a longer time-out duration
        connectionTimeout = agentManager.getConnectionTimeoutAD(CONNECTION_TIMEOUT_ACTIVE_DIRECTORY);
        logger.debug("[BaseEnrollmentActivityController][setConnectionTimeoutForActiveDirectory] reset connection timeout to: %s",this.connectionTimeout);
    }

    /**
     * Subscribes this controller on all destinations; calling it again without an unregister in
     * between does not subscribe twice.
     */
    public void onCreate(final Activity parent) {
        this.parent = parent;
        registerListeners();
    }

    /**
     * Stored state is cleared first, then the id and debug flag are written, and only then is the
     * connect requested, so the connection starts with the new values. The progress hook is told
     * enrollment is running only after the connect message has been sent.
     */
    public void onIdEnrollment(final EnrollmentModel enrollmentModel) {
        resetConfigurationSettings();

        final boolean debugModeEnabled = enrollmentModel.isDebugMode();
        final String enrollmentId = enrollmentModel.getEnrollmentId();

        removeAllCachedData();
        connectionSettings.setEnrollmentId(enrollmentId);
        agentManager.setDebugVersion(debugModeEnabled);

        logger.debug("[BaseEnrollmentActivityController][onIdEnrollment] connecting to server: debugMode=%s, enrollmentId=%s", debugModeEnabled, enrollmentId);

        sendDisconnectAndConnectMessage();
        handleProgress(true);
    }

    /**
     * Removes all cached configuration data
     */
    protected void removeAllCachedData() {
        // Besides clearing the three settings stores, it blanks the stored user name and password
        // by setting them to empty strings rather than deleting them.
        settingsStorage.deleteKey(DsAuthenticationStorage.FULL_AUTH_TYPE);

        getDeploymentServerStorage().clear();
        getConnectionSettings().clear();
        getSocketConnectionSettings().clear();

        agentManager.setUserName("");
        agentManager.setUserPassword("");
    }

    /**
     * Deployment-server path: the model's enrollment id field holds the server address here, and
     * debug mode is always forced off.
     */
    public void onDeploymentServerEnrollment(final EnrollmentModel enrollmentModel){
        resetConfigurationSettings();
        agentManager.setDebugVersion(false);
        final String deploymentServerAddress = enrollmentModel.getEnrollmentId();
        connectionSettings.setSiteName(enrollmentModel.getSiteName());
        connectionSettings.setDeviceClass(enrollmentModel.getDeviceClass());
        connectionSettings.setDeviceName("AndroidPlus %AUTONUM%");
        // A fresh one-entry list holding the given address with 0 and false, saved under the
        // PRIMARY section.
        final DeploymentServerList servers = DeploymentServerList.empty();
        servers.addServer(DeploymentServer.newInstance(deploymentServerAddress, 0, false));
        getDeploymentServerStorage().storeServers(DeploymentServerStorageSection.PRIMARY, servers);
        logger.debug("[BaseEnrollmentActivityController][onDeploymentServerEnrollment] Setting the Device Name to %AUTONUM%");
        sendDisconnectAndConnectMessage();
        handleProgress(true);
    }

    /**
     * A silent disconnect is sent first only when the state machine is not already disconnected.
     * The silent connect is sent in both cases.
     */
    private void sendDisconnectAndConnectMessage() {
        logger.debug("[BaseEnrollmentActivityController][sendDisconnectAndConnectMessage] connecting to server and current state is:%s", stateMachine.getCurrentState());
        if (!stateMachine.isDisconnected()) {
            logger.debug("[BaseEnrollmentActivityController][sendDisconnectAndConnectMessage] we have a connection and we need to kill the connection");
            disconnectSilent();
            logger.debug("[BaseEnrollmentActivityController][sendDisconnectAndConnectMessage] current state is:%s",
                    stateMachine.getCurrentState());
        }
        messageBus.sendMessageSilently(ServiceCommand.CONNECT_SILENT.asMessage());
    }

    /**
     * Sends a silent disconnect to kill the connection to the server.
     */
    protected void disconnectSilent(){
        messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
    }

    /**
     * Reads the flag stored under the wipe command's key; a missing value reads as false.
     */
    public boolean isUnEnrolledByAdmin() {
        return settingsStorage.getValue(AgentWipeCommand.UNENROLLED_BY_ADMIN).getBoolean().or(false);
    }

    public void removeUnenrolledByAdmin() {
        settingsStorage.deleteKey(AgentWipeCommand.UNENROLLED_BY_ADMIN);
    }

    /**
     * Branches are tested in order, so at most one handler runs per message. The USER_AUTH_MODE
     * action "start" is taken by the earlier branch, so the last branch sees only its other
     * actions. CONNECTION_STATE_CHANGED counts only when its action matches
     * StateId.disconnectingOrDisconnected(), and Control only for UNENROLL_AGENT.
     */
    @Override
    public void receive(final Message message) throws MessageListenerException {
        // authentication dialog finished
        if(message.isSameDestination("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED")) {
            handleAuthDialogCompleteMessage(message);
        }
        // device ready
        else if(message.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            handleCommMgrConfigDeviceReadyMessage(message);
        }
        // no network connection
        else if(message.isSameDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION")) {
            handleNoNetworkMessage();
        }
        // for all error codes from the server
        else if(message.isSameDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            handleErrorMessageMessage(message);
        }
        // Broadcast status of connection
        else if(message.isSameDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", StateId.disconnectingOrDisconnected())) {
            handleConnectionStateChangedMessage(message);
        }
        // userAuthMode started
        else if(message.isSameDestinationAndAction("net.quaritor.ssl.USER_AUTH_MODE","start")) {
            handleSslUserAuthModeMessage();
        }
        // agent unenroll requested
        else if(message.isSameDestinationAndAction("net.quaritor.mobicontrol.service.Control", ServiceCommand.UNENROLL_AGENT.name())) {
            handleSendDeviceInfoAndUnenroll();
        }
        else if(message.isSameDestination("net.quaritor.ssl.USER_AUTH_MODE")) {
            handleSslUserAuthMode();
        }
    }

    /**
     * No-op hook for USER_AUTH_MODE messages whose action is not "start".
     */
    protected void handleSslUserAuthMode() { }

    /**
     * Clears configuration, then sends the same silent disconnect as disconnectSilent.
     */
    protected void onBackPressed() {
        resetConfigurationSettings();
        // Kill any current communication
        messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
    }

    protected abstract void handleProgress(boolean isRunning);

    protected abstract void handleSuccess();

    /**
     * Only clears the user-trust flag; it runs for unenroll commands and from the base
     * handleFailure.
     */
    private void handleSendDeviceInfoAndUnenroll() {
        setUserTrustMode(false);
    }

    private void handleSslUserAuthModeMessage() {
        setUserTrustMode(true);
    }

    /**
     * While in user trust mode, disconnect notifications are dropped entirely. Otherwise the
     * "PrevState" extra, an ordinal of StateId, decides whether the disconnect counts as a failed
     * connection attempt.
     */
    private void handleConnectionStateChangedMessage(final Message message) {
        if(!isUserTrustMode()) {
            // Message carries the ordinal of the state before the change
            final int prevStateIdOrdinal = message.getExtraData().getInt("PrevState");

            handleStateChanged(prevStateIdOrdinal);
        }
    }

    private void handleErrorMessageMessage(final Message message) {
        // The server code is decoded from the message's extra bundle.
        final ServerCode serverCode = ServerCode.fromBundle(message.getExtraData());

        handleServerCode(serverCode);
    }
    private void handleNoNetworkMessage() {
        // Reports a failure with the no-connection string; this needs parent set by onCreate.
        handleFailure(parent.getString(R.string.str_no_connection));
    }

    protected abstract void onAuthenticationErrorReceived(final ServerCode code);

    /**
     * Listeners are removed before handleSuccess, so later bus traffic such as a disconnect state
     * change no longer reaches this controller once enrollment succeeded.
     */
    private void handleCommMgrConfigDeviceReadyMessage(final Message message) {
        logger.debug("[BaseEnrollmentActivitycontroller][receive] Got device config ready %s", message);
        unregisterListeners();
        handleSuccess();
    }

    private void handleAuthDialogCompleteMessage(final Message message)
    {
        // Any action other than "success", including a missing one, is treated as a cancellation.
        if (message.isSameAction("success")) {
            handleProgress(true);
        } else {
            onCancelEnrollment();
        }
    }

    protected abstract void onCancelEnrollment();

    public void showError(final String message) {
        // Callable from any thread; the toast is built and shown on the UI thread. It is shown at
        // once, again on each 1000 ms tick, and once more when the 3000 ms timer finishes, which
        // keeps it visible longer than LENGTH_LONG alone.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(parent, message, Toast.LENGTH_LONG);
                toast.show();
                new CountDownTimer(TOAST_DISPLAY_ADDITIONAL_TIME, TOAST_DISPLAY_TIMER_TICK) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        toast.show();
                    }
                }.start();
            }
        });
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Activity getParent() {
        return parent;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    protected SocketConnectionSettings getSocketConnectionSettings(){
        return socketConnectionSettings;
    }

    protected void showError(final int resourceId) {
        // Resolves the string resource through parent, so onCreate must have run.
        showError(parent.getString(resourceId));
    }

    /**
     * The base version ignores the text and only clears the user-trust flag; subclasses override
     * it to report the message.
     */
    protected void handleFailure(final String message) {
        handleSendDeviceInfoAndUnenroll();
    }

    /**
     * Runs at the start of both enrollment paths and on back press, so each attempt begins from
     * empty stores and a cleared snapshot.
     */
    protected void resetConfigurationSettings() {
        removeAllCachedData();
        snapshot.clear(true);
        // Disable reconnection while on enrollment screen
        socketConnectionSettings.setDisableAutoReconnect(true);
    }

    /**
     * The authentication check and the critical check are independent, so an authentication code
     * that isCriticalError also flags triggers both onAuthenticationErrorReceived and
     * handleFailure. A blank server message falls back to the generic enrollment-failed string.
     * Among non-critical codes only SYNC_ENROLLMENT_OK leads to restoreDisconnectionTime; the rest
     * do nothing.
     */
    private void handleServerCode(final ServerCode code) {
        if (EnrollmentAuthenticationHelper.isAuthenticationCode(code)) {
            onAuthenticationErrorReceived(code);
        }
        if (isCriticalError(code)) {
            String msg = code.getMessage(parent);
            if (StringUtils.isBlank(msg)) {
                msg = parent.getString(R.string.str_server_err_enrollment_failed);
            }

            handleFailure(msg);
        } else if(isConnectionInformationReceivedFromEnrollmentServer(code)) {
            restoreDisconnectionTime();
        }
    }

    /**
     * Restores disconnection time if connection information received from the
     * enrollment server.
     */
    protected void restoreDisconnectionTime() {
    }

    private static boolean isConnectionInformationReceivedFromEnrollmentServer(ServerCode serverCode) {
        // True only for SYNC_ENROLLMENT_OK.
        return ServerCode.SYNC_ENROLLMENT_OK == serverCode;
    }

    private void handleStateChanged(final int prevStateIdOrdinal) {
        // Compares enum ordinals. For example, if the message reports PrevState equal to
        // CONNECTING.ordinal(), the disconnect ended a connection attempt and is reported as
        // EnrollmentConnectionFailed; a disconnect after any other state is ignored.
        if (prevStateIdOrdinal == StateId.CONNECTING_TO_ENROLLMENT_SERVER.ordinal()
                || prevStateIdOrdinal == StateId.CONNECTING.ordinal()) {
            handleFailure(parent.getString(R.string.EnrollmentConnectionFailed));
        }
    }

    private void registerListeners() {
        logger.info("[BaseEnrollmentActivityController][registerListeners] Registering enrollment listeners");
        // Skipped when already subscribed, so repeated onCreate calls do not add duplicate
        // listeners.
        if (!wasRegistered) {
            for (final String destination : destinationsList) {
                messageBus.registerListener(destination, this);
            }

            wasRegistered = true;
        }
    }

    private void unregisterListeners() {
        logger.info("[BaseEnrollmentActivityController][unregisterListeners] Unregistering enrollment listeners");

        // Runs whatever the value of wasRegistered, unsubscribing every destination, including
        // extras.
        for (final String destination : destinationsList) {
            messageBus.unregisterListener(destination, this);
        }

        wasRegistered = false;
    }

    /**
     * @return the isUserTrustMode
     */
    protected boolean isUserTrustMode() {
        return isUserTrustMode;
    }

    /**
     * Set true by a USER_AUTH_MODE "start" message and false by an unenroll command or by the base
     * handleFailure.
     */
    protected void setUserTrustMode(boolean isUserTrustMode) {
        this.isUserTrustMode = isUserTrustMode;
    }

    /**
     * Used by both enrollment paths and by removeAllCachedData, so a subclass overriding it
     * redirects all of them.
     */
    protected DeploymentServerStorage getDeploymentServerStorage(){
        return deploymentServerStorage;
    }
}
