/*
 * On the post-startup lifecycle message, builds one PolicyCheckBroadcastReceiver for each injected
 * PolicyChecker. It subscribes each receiver to lockdown messages, registers it with Android for
 * that checker's alarm broadcasts, and arms its first alarm. After that, each receiver keeps its
 * own checks going by re-arming itself after every broadcast.
 */
package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Creates and registers {@link PolicyCheckBroadcastReceiver}s
 * defined in set of {@link PolicyChecker}s.
 */
@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
public class PolicyCheckReceiversLifecycleListener implements MessageListener {

  /**
   * Passed to registerReceiver, so broadcasts reach the receivers only from senders that hold this
   * permission.
   */
  public static final String PERMISSION_RECEIVE_ALARMS = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";

  private final AlarmManager alarmManager;
  private final Context context;
  private final Logger logger;
  private final EventJournal eventJournal;
  private final MessageBus messageBus;
  private final DeviceAdministrationManager deviceAdministrationManager;
  private final Set<PolicyChecker> policyCheckers;

  @Inject
  public PolicyCheckReceiversLifecycleListener(@NotNull final AlarmManager alarmManager,
                                               @NotNull final Context context,
                                               @NotNull final Logger logger,
                                               @NotNull final EventJournal eventJournal,
                                               @NotNull final MessageBus messageBus,
                                               @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                               @PolicyCheckers @NotNull final Set<PolicyChecker> policyCheckers) {
    this.alarmManager = alarmManager;
    this.context = context;
    this.logger = logger;
    this.eventJournal = eventJournal;
    this.messageBus = messageBus;
    this.deviceAdministrationManager = deviceAdministrationManager;
    this.policyCheckers = policyCheckers;
  }

  @Override
  public void receive(Message message) {
    logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Message received, destination: " + message.getDestination());
    // Each message builds and registers a fresh set of receivers, and nothing here unregisters
    // earlier ones. With an empty checker set, only the debug lines are logged.
    for (PolicyChecker policyChecker : policyCheckers) {
      final PolicyCheckBroadcastReceiver receiver = createReceiver(policyChecker);
      logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Created receiver");
      // A null scheduler handler makes Android call onReceive on the main thread. Registration
      // comes before scheduling, so the receiver is in place before its first alarm is set.
      context.registerReceiver(receiver, getIntentFilter(policyChecker), PERMISSION_RECEIVE_ALARMS, null);
      receiver.scheduleNextCheck(context);
      logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Registered and scheduled receiver for action: %s", policyChecker.getAction());
    }
    logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Registered nagger.");
  }

  @VisibleForTesting
  static IntentFilter getIntentFilter(PolicyChecker policyChecker) {
    final IntentFilter filter = new IntentFilter();
    filter.addAction(policyChecker.getAction());
    filter.addCategory("net.quaritor.mobicontrol");
    return filter;
  }

  @VisibleForTesting
  private PolicyCheckBroadcastReceiver createReceiver(PolicyChecker policyChecker) {
    final PolicyCheckBroadcastReceiver policyCheckBroadcastReceiver = new PolicyCheckBroadcastReceiver(alarmManager, policyChecker,
        deviceAdministrationManager, logger, eventJournal);

    // Subscribing to the lockdown destination lets the receiver stop nagging while a lockdown
    // runs. This happens before registration with Android, so lockdown messages can update the
    // receiver from the start.
    messageBus.registerListener("net.quaritor.mobicontrol.lockdown", policyCheckBroadcastReceiver);

    return policyCheckBroadcastReceiver;
  }

}
