/*
 * Handles the repeating policy-check alarm for one PolicyChecker. Each broadcast either resets the
 * scheduler's interval or asks the user to act, and then arms the next alarm. The interval is
 * reset when the device admin is inactive, the policy is accepted, or a lockdown is running.
 * Lockdown state comes from message bus messages and is kept only in this receiver.
 */
package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;

import org.jetbrains.annotations.NotNull;

public class PolicyCheckBroadcastReceiver extends BroadcastReceiver implements MessageListener {

  private final AlarmManager alarmManager;
  private final PolicyChecker policyChecker;
  private final DeviceAdministrationManager deviceAdministrationManager;
  private final Logger logger;
  private final EventJournal eventJournal;
  private final Intent schedulingIntent;
  private final PolicyScheduler policyScheduler;
  private boolean lockdownActive;

  public PolicyCheckBroadcastReceiver(@NotNull final AlarmManager alarmManager,
                                      @NotNull final PolicyChecker policyChecker,
                                      @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                      @NotNull final Logger logger,
                                      @NotNull final EventJournal eventJournal) {
    this.alarmManager = alarmManager;
    this.policyChecker = policyChecker;
    this.deviceAdministrationManager = deviceAdministrationManager;
    this.logger = logger;
    this.eventJournal = eventJournal;
    this.schedulingIntent = getIntent(policyChecker);
    this.lockdownActive = false;
    this.policyScheduler = policyChecker.getScheduler();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Branch order matters: while admin is inactive, neither the policy nor the lockdown is
    // consulted. Each reset runs before scheduleNextCheck, so the following alarm uses the
    // restarted interval.
    if (!deviceAdministrationManager.isAdminActive()) {
      logger.debug("[PolicyCheckBroadcastReceiver] Device Admin is not active, skipping policy check.");
      policyScheduler.resetInterval();
    } else if (policyChecker.isPolicyAccepted()) {
      logger.debug("[PolicyCheckBroadcastReceiver] Policy was accepted.");
      policyScheduler.resetInterval();
    } else if (lockdownActive) {
      logger.debug("[PolicyCheckBroadcastReceiver] Lockdown active, will not nag user");
      policyScheduler.resetInterval();
    } else {
      checkAndRequestUserAction(context);
    }
    logger.debug("[PolicyCheckBroadcastReceiver] sheduling next run");
    scheduleNextCheck(context);
  }

  @Override
  public void receive(Message message) throws MessageListenerException {
    if (message.isSameDestination("net.quaritor.mobicontrol.lockdown")) {
      // Any action other than start for the lockdown destination clears the flag. Messages for
      // other destinations leave it unchanged.
      lockdownActive = message.isSameAction("start");
    }
  }

  @VisibleForTesting
  void scheduleNextCheck(final Context context) {
    // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending intent for the same intent,
    // leaving one alarm per checker. FLAG_ONE_SHOT lets it fire once, and onReceive re-arms it.
    // Calling getNextTime here also shortens the scheduler's next gap.
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, schedulingIntent,
        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    alarmManager.set(AlarmManager.ELAPSED_REALTIME, policyScheduler.getNextTime(), pendingIntent);
  }

  private void checkAndRequestUserAction(Context context) {
    // The exception is logged at debug level and swallowed, so onReceive still schedules the next
    // check.
    try {
      checkAndRequestUserActionInternal(context);
    } catch (PolicyCheckerException e) {
      logger.debug("[PolicyCheckBroadcastReceiver][checkAndRequestUserAction] - error - User action request failed", e);
    }
  }

  private void checkAndRequestUserActionInternal(Context context) throws PolicyCheckerException {
    // An open dialog suppresses both the journal warning and a new request, so repeated alarms do
    // not stack dialogs.
    if (policyChecker.isUserActionPending()) {
      logger.debug("[PolicyCheckBroadcastReceiver] Policy was not accepted, but already showing the dialog.");
    } else {
      logger.debug("[PolicyCheckBroadcastReceiver] Policy was not accepted, showing the dialog.");
      eventJournal.warningEvent(context.getString(R.string.str_eventlog_sec_policy_failed));
      policyChecker.addPendingAction(context);
    }
  }

  private static Intent getIntent(PolicyChecker policyChecker) {
    // The action and category here must match the filter built by the registering listener, or the
    // alarm will not reach this receiver.
    Intent schedulingIntent = new Intent(policyChecker.getAction());
    schedulingIntent.addCategory("net.quaritor.mobicontrol");
    return schedulingIntent;
  }
}
