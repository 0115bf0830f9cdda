/*
 * Runs the agent's connection lifecycle as an Android service. onCreate queues onCreateAsync on a
 * single-thread executor; that method injects members, registers as the CommunicationManager
 * listener, connects if configuration and schedule allow, announces SERVICE_INITIALIZATION and
 * restores foreground mode. Each later start intent is queued on the same executor, decoded into a
 * ServiceCommand and dispatched by processServiceCommand. Reconnection uses the
 * reconnectionScheduled flag and the handler's message 0: an immediate connect after a
 * RECONNECT-driven disconnect, or a delayed CONNECT_SILENT after other disconnects. The foreground
 * choice is persisted in SharedPreferences.
 */
package net.quaritor.mobicontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.CommunicationManagerListener;
import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.tnc.AgentTcState;
import net.quaritor.mobicontrol.tnc.TcStorage;

public class MobiControlService extends Service implements CommunicationManagerListener {

    /**
     * The same id goes to startForeground and NotificationManager.notify, so both refer to one
     * notification.
     */
    private static final int FOREGROUND_SERVICE_ID = 0xdead1ead;
    /**
     * Read with a default of false, so the service stays in the background until SET_FOREGROUND
     * has stored true.
     */
    public static final String PREF_FOREGROUND_MODE = "ForegroundMode";

    public static final String SERVICE_PREFERENCES = "Service";

    // timer based reconnection
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            // Handler(Callback) binds to the looper of the creating thread, the main thread for a
            // service, so delayed retries run there. Any message triggers CONNECT_SILENT, whatever
            // its what value; the code only posts and removes what 0.
            processServiceCommand(ServiceCommand.CONNECT_SILENT);
            return true;
        }
    });

    @Inject
    private ConnectionSettings connectionSettings;

    @Inject
    private CommunicationManager communicationManager;

    @Inject
    private NetworkInfo defaultNetworkInfo;

    @Inject
    private ConnectionScheduleManager connectionManager;

    @Inject
    private SocketConnectionSettings socketConnectionSettings;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private AgentManager agentManager;

    @Inject
    private ExecutionPipeline executionPipeline;

    @Inject
    private TcStorage tcStorage;

    private Executor executor;

    /**
     * Set by scheduleReconnection just before a RECONNECT disconnect and cleared whenever a
     * connection is started. Volatile because both the executor thread and the handler's main
     * thread read and write it.
     */
    private volatile boolean reconnectionScheduled;

    @Override
    public void onCreate() {
        super.onCreate();

        // One thread keeps order: onCreateAsync is queued first, so injection finishes before any
        // intent is handled, and commands run one at a time off the main thread.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onCreateAsync();
            }
        });
    }

    @Override
    public void onDestroy() {
        logger.debug("[MobiControlService][onDestroy] - begin");
        super.onDestroy();

        communicationManager.removeListener(this);
        communicationManager.disconnect();
        handler.removeMessages(0);

        logger.debug("[MobiControlService][onDestroy] - end");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        // With START_STICKY the system may restart the service and deliver a null intent; such a
        // restart does only the onCreate setup.
        if (intent != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    onHandleIntent(intent);
                }
            });
        }

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new Binder();
    }

    @Override
    public void onDisconnecting() {
    }

    @Override
    public synchronized void onDisconnected() {

        // disconnectAndWipe disables auto-reconnect during unenrolment, so after that this
        // callback never starts a new connection.
        if (!socketConnectionSettings.isAutoReconnectDisabled()) {

            // reconnect() set this before disconnecting, so the connection is reopened at once
            // rather than after the retry delay.
            if (reconnectionScheduled) {
                logger.debug("[MobiControlService][onDisconnected] Reconnection is scheduled - connecting");
                processServiceCommand(ServiceCommand.CONNECT_SILENT);

            } else if (connectionManager.isReadyToConnect() && tcStorage.getAgentTcState() != AgentTcState.FIRST_ENROLLMENT_TC_REJECTED) {

                // Retry later: with a retry delay of 30000 ms, CONNECT_SILENT runs 30 s from now
                // unless killConnectionAndSchedule or checkAndStartConnection removes message 0
                // first. No retry is queued if the schedule is not ready or the first-enrolment
                // terms were rejected.
                handler.sendEmptyMessageDelayed(0, socketConnectionSettings.getRetryDelay());
            }
        }
    }

    @Override
    public void onConnected() {
    }

    private void onCreateAsync() {
        // Must come first: every @Inject field, including the logger used next, is null until this
        // call.
        BaseApplication.getInjector().injectMembers(this);
        logger.debug("[%s][onCreateAsync] - begin", getClass());

        communicationManager.addListener(this);

        checkConnectionSettingsAndConnectIfPossible();

        messageBus.sendMessageAsync(Messages.Destinations.SERVICE_INITIALIZATION);

        if (isForegroundModeRequired()) {
            makeForeground();
        }

        logger.debug("[%s][onCreateAsync] - end", getClass());
    }

    private void checkConnectionSettingsAndConnectIfPossible() {
        // validateConnectionSettings is evaluated first and always, so it may load external
        // configuration even when the schedule then forbids connecting.
        if (validateConnectionSettings() && connectionManager.isReadyToConnect()) {

            startConnectionSilently();
        }
    }

    private void onHandleIntent(final Intent intent) {
        // The command name travels in the params string extra; names ServiceCommand.forName does
        // not recognise are logged as warnings and ignored.
        final String commandStr = intent.getStringExtra("params");
        Optional<ServiceCommand> command = ServiceCommand.forName(commandStr);

        if (command.isPresent()) {
            processServiceCommand(command.get());
        } else {
            logger.warn("[%s][onHandleIntent] - unsupported service command %s", getClass().getSimpleName(), commandStr);
        }
    }

    /**
     * Synchronized because commands arrive both from the executor thread (intents) and from the
     * handler's main thread (retries); a long command delays the other.
     */
    private synchronized void processServiceCommand(final ServiceCommand serviceCommand) {
        logger.debug("[%s][processServiceCommand] - begin - %s", getClass().getSimpleName(), serviceCommand);

        switch (serviceCommand) {

            case CHECK_SETTINGS_AND_CONNECT:
                checkConnectionSettingsAndConnectIfPossible();
                break;

            case CONNECT_SILENT:
                startConnectionSilently();
                break;

            // Drops the connection and cancels any queued delayed retry, leaving
            // reconnectionScheduled unchanged.
            case DISCONNECT_SILENT:
                killConnectionAndSchedule();
                break;

            case DISCONNECT:
                communicationManager.disconnect();
                break;

            case RECONNECT:
                reconnect();
                break;

            case SEND_DEVICEINFO:
                pushDeviceInfo();
                break;

            case SETTINGS_REQUIRED:
                releaseConnectionAndSetWelcomeScreen();
                break;

            case LOAD_CONFIG:
                updateConfiguration();
                break;

            case UNENROLL_AGENT:
                disconnectAndWipe();
                break;

            case SET_FOREGROUND:
                makeForeground();
                break;

            case SET_BACKGROUND:
                makeBackground();
                break;

            default:
                logger.error("[%s][processServiceCommand] - unsupported service command: %s", getClass(), serviceCommand);
        }
    }

    private void reconnect() {

        // The flag is set before disconnect() so that onDisconnected, if auto-reconnect is
        // enabled, reconnects immediately.
        if (communicationManager.isDisconnected()) {
            startConnectionSilently();
        } else {
            scheduleReconnection();

            communicationManager.disconnect();
        }
    }

    private void startConnection() {
        reconnectionScheduled = false;

        logger.debug("[MobiControlService][startConnection] Connecting");
        communicationManager.connect();
    }

    /**
     * Tries one load from external storage when no connection configuration exists, then returns
     * whether one exists afterwards.
     */
    private synchronized boolean validateConnectionSettings() {

        logger.debug("[MobiControlService][validateConnectionSettings] - begin");

        if (!agentManager.hasConnectionConfiguration()) {
            logger.debug("[MobiControlService][validateConnectionSettings] - agent is not configured - loading external settings");

            agentManager.loadConfigurationFromExternalStorage();
        }

        boolean configured = agentManager.hasConnectionConfiguration();

        logger.debug("[MobiControlService][validateConnectionSettings] - end - configured? %s", configured);

        return configured;
    }

    private void scheduleReconnection() {
        logger.debug("[MobiControlService][scheduleReconnection] Scheduling reconnection");

        reconnectionScheduled = true;
    }

    private void pushDeviceInfo() {
        messageBus.sendMessageAsync(net.quaritor.mobicontrol.messagebus.Message.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    private void disconnectAndWipe() {
        // Disabling auto-reconnect before disconnecting keeps onDisconnected from queuing a retry
        // for the connection being dropped.
        socketConnectionSettings.setDisableAutoReconnect(true);

        communicationManager.disconnect();

        messageBus.sendMessageSilently(net.quaritor.mobicontrol.messagebus.Message.forDestination(Messages.Destinations.AGENT_WIPE), Senders.continueOnFailure());

        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                messageBus.sendMessageSilently(net.quaritor.mobicontrol.messagebus.Message.forDestination(Messages.Destinations.AGENT_CLOSE_UI), Senders.continueOnFailure());
            }
        });
    }

    private void displayWelcomeScreen() {
        // Launcher intent restricted to this package. FLAG_ACTIVITY_NEW_TASK is needed because a
        // service has no activity task to start into. REORDER_TO_FRONT brings an existing instance
        // forward.
        final Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    private void releaseConnectionAndSetWelcomeScreen() {

        killConnectionAndSchedule();

        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                displayWelcomeScreen();
            }
        });
    }

    private void updateConfiguration() {
        // Does not disconnect directly: it posts a DISCONNECT command on the message bus, and only
        // when the schedule reports it is ready to disconnect.
        if (connectionManager.isReadyToDisconnect()) {
            messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        }
    }

    private void killConnectionAndSchedule() {
        communicationManager.disconnect();
        handler.removeMessages(0);
    }

    private synchronized void startConnectionSilently() {
        reconnectionScheduled = false;

        checkAndStartConnection();
    }

    private synchronized void checkAndStartConnection() {

        if (defaultNetworkInfo.isNetworkAvailable()) {
            // Cancels any queued retry so a delayed CONNECT_SILENT does not start a second connect
            // on top of this one.
            handler.removeMessages(0);

            logger.debug("[MobiControlService][checkAndStartConnection] Starting connection");

            startConnection();

        } else {
            logger.warn("[MobiControlService][checkAndStartConnection] - no network connectivity");

            messageBus.sendMessageSilently(Messages.Destinations.MOBICONTROL_SERVICE_NO_NETWORK_CONNECTION);
        }
    }

    private void storeForegroundMode(final boolean enabled) {
        final SharedPreferences prefs = getSharedPreferences(SERVICE_PREFERENCES,
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREF_FOREGROUND_MODE, enabled);
        // commit() writes synchronously; both callers run on the executor thread, off the main
        // thread.
        edit.commit();
    }

    private boolean isForegroundModeRequired() {
        final SharedPreferences prefs = getSharedPreferences(SERVICE_PREFERENCES,
                Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_FOREGROUND_MODE, false);
    }

    @SuppressWarnings("deprecation")
    private void makeForeground() {
        // The notify with the same id re-posts the foreground notification, and the saved mode
        // lets onCreateAsync restore it after a restart.
        final Notification notification = createServiceNotification();
        startForeground(FOREGROUND_SERVICE_ID, notification);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        mNotificationManager.notify(FOREGROUND_SERVICE_ID, notification);

        storeForegroundMode(true);
    }

    private void makeBackground() {
        stopForeground(true);

        storeForegroundMode(false);
    }

    private Notification createServiceNotification() {

        Notification notification = new Notification(R.drawable.ic_notification, getString(R.string.app_name), 0);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        PendingIntent startUiIntent = createStartIntent();

        notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.service_foreground), startUiIntent);

        // Vibration pattern in milliseconds, alternating off and on: wait 0, vibrate 100, pause
        // 50.
        notification.vibrate = new long[] { 0, 100, 50 };

        return notification;
    }

    private PendingIntent createStartIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and update one
        // PendingIntent.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
