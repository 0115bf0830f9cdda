/*
 * Runs policy scripts when the device stays out of contact. start subscribes to connection-state
 * messages on the message bus. A CONNECTED state tears down any alarms. Any other known state,
 * when the cached policy has configurations and alarms are not already set, registers a receiver
 * and schedules one wake-up alarm per configuration, delayed by its disconnection time and
 * optionally repeating. Each alarm is tied to its configuration by an action name ending in its
 * index, and its intent carries the script file name. updatePolicy must run before start for
 * alarms to be set. stop cancels alarms by the cached policy's configuration count, so replacing
 * the policy first changes which alarms it cancels.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 *
 * The main class implementing the 'OutOfContact' policies
 *
 * The idea is to monitor the event of the disconnection of the sotiService. In case if the disconnection more than is specified by the policy, we have to execute
 * the scripts according to them. There is also the feature to keep executing the script indefinitely, if the periodic configuration provided
 *
 */
public class OutOfContactPolicyManager
{

    private final AlarmManager alarmManager;

    private final Context context;

    private final MessageBus messageBus;

    private final ScriptFileExecutor scriptFileExecutor;

    private final Logger logger;

    /**
     * Null until updatePolicy runs. Every scheduling and cancelling step reads it and indexes its
     * configurations 0 to n-1.
     */
    private OutOfContactPolicy policy;

    /**
     * Base action name; each alarm appends its configuration index, as in "...ALARM0" and
     * "...ALARM1". This lets one receiver tell the alarms apart and keeps each PendingIntent
     * distinct even though all share request code 0.
     */
    public static final String ACTION_OUT_OF_CONTACT_ALARM = "net.quaritor.mobicontrol.outofcontact.ALARM";

    /*
     * Permission required from senders of the OutOfContact alarm broadcasts
     */
    public static final String PERMISSION_RECEIVE_ALARMS = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";

    /**
     * Milliseconds in a minute, since configured times are in minutes.
     */
    public static final long ONE_MINUTE = 60 * 1000;

    private BroadcastReceiver broadcastReceiver;

    /*
     * That's legal, the alarm manager might be started/stopped many times. So the need of a special flag..
     */
    private boolean isAlarmManagerActivated;

    @Inject
    public OutOfContactPolicyManager(AlarmManager alarmManager, Context context, MessageBus messageBus, @ScriptFile ScriptFileExecutor scriptFileExecutor,
                                     Logger logger)
    {
        this.alarmManager = alarmManager;
        this.context = context;
        this.messageBus = messageBus;
        this.scriptFileExecutor = scriptFileExecutor;
        this.logger = logger;
    }

    public void start()
    {
        logger.debug("OutOfContact: activating the manager..");
        registerMessageBusListener();
    }

    public void stop()
    {
        logger.debug("OutOfContact: stopping the manager..");
        stopAlarmManager();
        unregisterMessageBusListener();
    }

    public void updatePolicy(final OutOfContactPolicySettingsStorage policySettingsStorage)
    {
        logger.debug("OutOfContact: updating the policy..");
        // Replaces the cached policy only; alarms and a receiver already set up are not
        // rescheduled here.
        policy = policySettingsStorage.getPolicy();
    }

    /**
     * True only for a loaded policy with at least one configuration, so a policy whose entries all
     * failed to parse is inactive.
     */
    public boolean isPolicyActive()
    {
        return policy != null && policy.getEventConfigurations() != null && !policy.getEventConfigurations().isEmpty();
    }

    private final MessageListener messageBusListener = new MessageListener()
    {
        @Override
        public void receive(Message message)
        {
            // Other destinations are ignored, and an action that names no known StateId is
            // dropped.
            if (message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
            {
                final Optional<StateId> newState = StateId.forName(message.getAction());
                if (newState.isPresent())
                {
                    handleConnectionStateChange(newState);
                }
            }
        }
    };

    private void registerMessageBusListener()
    {
        logger.debug("OutOfContact: registering the message bus listener: %s", messageBusListener.hashCode());
        messageBus.registerListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", messageBusListener);
    }

    /**
     * Synchronized, so two state changes on this manager cannot interleave while the flag,
     * receiver and alarms change. Only CONNECTED stops alarms; connecting, enrolling and
     * disconnected states all start them. While the flag is set, further non-connected states do
     * nothing, so the delay counts from the first such state, not the latest.
     */
    private synchronized void handleConnectionStateChange(final Optional<StateId> newState)
    {
        final ConnectionStatus status = statusFromStateMachineState(newState.get());
        logger.debug("OutOfContact: new connection state: %s; State Machine status: %s", newState, status);
        if (status == ConnectionStatus.CONNECTED)
        {
            if (isAlarmManagerActivated)
            {
                stopAlarmManager();
                logger.debug("[OutOfContactPolicyManager][MessageListener] OutOfContact: Stopped Alarm Manager");
            }
        }
        else
        {
            if (!isAlarmManagerActivated && isPolicyActive())
            {
                startAlarmManager();
                // The flag is set here, after startAlarmManager; without it each later
                // non-connected message would register another receiver and reschedule the alarms.
                isAlarmManagerActivated = true;
                logger.debug("[OutOfContactPolicyManager][MessageListener] OutOfContact: Started Alarm Manager");
            }
        }
    }

    private void unregisterMessageBusListener()
    {
        logger.debug("OutOfContact: unregistering the message bus listener: %s", messageBusListener.hashCode());
        messageBus.unregisterListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", messageBusListener);
    }

    /*
     * The receiver executing the script intended by the policy
     */
    private OutOfContactAlarmReceiver createReceiver()
    {
        return new OutOfContactAlarmReceiver(scriptFileExecutor, logger);
    }

    private void startAlarmManager()
    {
        logger.debug("OutOfContact: starting the alarm manager, registering the receiver..");
        broadcastReceiver = createReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        // One action per configuration index, matching the actions createIntent builds.
        for (int iCount = 0; iCount < policy.getEventConfigurations().size(); iCount++)
        {
            logger.debug("OutOfContact: adding the handling of the alarm for the event configuration %s", iCount);
            intentFilter.addAction(ACTION_OUT_OF_CONTACT_ALARM + iCount);
        }
        // Registration of the Out of Contact event, with required permission
        context.registerReceiver(broadcastReceiver, intentFilter, PERMISSION_RECEIVE_ALARMS, null);
        // Alarms are scheduled only after the receiver is registered, so even a zero-delay alarm
        // already has a receiver for its action.
        scheduleAlarmManager();
    }

    private void stopAlarmManager()
    {
        logger.debug("OutOfContact: stopping the alarm manager..");
        // Without a loaded policy the number of alarms is unknown, so nothing is cancelled.
        if (policy == null || policy.getEventConfigurations() == null)
        {
            return;
        }
        final int size = policy.getEventConfigurations().size();
        for (int iCount = 0; iCount < size; iCount++)
        {
            logger.debug("OutOfContact: cancelling the alarm %s", iCount);
            // A fresh PendingIntent with the same action matches the scheduled one, which is
            // enough for AlarmManager.cancel to remove it.
            alarmManager.cancel(createPendingIntent(iCount));
        }
        if (broadcastReceiver != null)
        {
            logger.debug("OutOfContact: unregistering the broadcastReceiver receiver for the alarm manager..");
            context.unregisterReceiver(broadcastReceiver);
            // Cleared so a second stop does not unregister the same receiver again, which Android
            // rejects with an exception.
            broadcastReceiver = null;
        }
        isAlarmManagerActivated = false;
    }

    private Intent createIntent(final int id)
    {
        final Intent intentOut = new Intent(ACTION_OUT_OF_CONTACT_ALARM + id);
        String scriptFileName = policy.getScriptFileName(id);
        // The name sent in the "scriptFileName" extra is converted to Unix path form.
        scriptFileName = FileUtils.makeProperUnixPath(scriptFileName);
        intentOut.putExtra("scriptFileName", scriptFileName);
        return intentOut;
    }

    private PendingIntent createPendingIntent(final int id)
    {
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same action before making a
        // new one, so the extras always come from the current policy.
        return PendingIntent.getBroadcast(context, 0, createIntent(id), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void scheduleAlarmManager()
    {
        logger.debug("OutOfContact: scheduling the alarm manager..");

        final List<EventConfiguration> eventConfigurations = policy.getEventConfigurations();
        if (eventConfigurations == null || eventConfigurations.size() < 1)
        {
            logger.debug("OutOfContact: there is no any event configurations for the Alarm Manager, abort..");
            return;
        }

        final int eventConfigurationsTotal = eventConfigurations.size();

        for (int iCount = 0; iCount < eventConfigurationsTotal; iCount++)
        {
            final EventConfiguration eventConfiguration = eventConfigurations.get(iCount);
            // Example: a time of 30 and a period of 10 give a first alarm 1,800,000 ms from now on
            // the elapsed-realtime clock, then repeats every 600,000 ms. ELAPSED_REALTIME_WAKEUP
            // counts time spent asleep and wakes the device.
            final long maxTimeDisconnected = eventConfiguration.getMaxTimeDisconnected() * ONE_MINUTE;
            final long periodForRepeats = eventConfiguration.getPeriodForRepeats() * ONE_MINUTE;
            logger.debug("OutOfContact: scheduling the alarm manager %s, max disconnected time=%s", iCount, maxTimeDisconnected);
            final PendingIntent pendingIntent = createPendingIntent(iCount);
            // A period of zero or less schedules a single alarm, so that script runs once per loss
            // of contact.
            if (periodForRepeats > 0)
            {
                logger.debug("OutOfContact: the alarm manager %s is scheduled for the repeated alarms, period=%s..", iCount, periodForRepeats);
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + maxTimeDisconnected,
                                          periodForRepeats, pendingIntent);
            }
            else
            {
                logger.debug("OutOfContact: the alarm manager %s is scheduled for one time alert..", iCount);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + maxTimeDisconnected, pendingIntent);
            }
        }
    }

    /**
     * Maps state-machine states to the coarser ConnectionStatus. Any state not listed throws
     * IllegalStateException, which propagates out of the message listener because nothing there
     * catches it.
     */
    private static ConnectionStatus statusFromStateMachineState(final StateId state)
    {
        ConnectionStatus status;
        switch (state)
        {
            case CONNECTING:
            case CONNECTING_TO_ENROLLMENT_SERVER:
                status = ConnectionStatus.CONNECTING;
                break;

            case CONNECTED:
                status = ConnectionStatus.CONNECTED;
                break;

            case ENROLLING:
            case ENROLLED:
                status = ConnectionStatus.ENROLLING;
                break;

            case WAITING:
            case DISCONNECTING:
            case DISCONNECTED:
                status = ConnectionStatus.DISCONNECT;
                break;

            default:
                throw new IllegalStateException("Cannot convert state: " + state);
        }
        return status;
    }
}
