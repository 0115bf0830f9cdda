/*
 * Keeps the collection scheduler in step with the alert rules held in storage. On the post-startup
 * bus message it first cancels the schedules of the rules it loaded last time. It then reloads the
 * rules and schedules every rule that has a schedule, pairing it with a listener that evaluates
 * that rule. The rule list is the only state that changes, and it must be cancelled before it is
 * replaced, because cancelling walks the list from the previous load.
 */
package net.quaritor.mobicontrol.alert;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.datacollection.CollectionScheduler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.Assert;

@Subscriber
public class AlertEngine {
    private final CollectionScheduler collectionScheduler;
    private final AlertStorage alertStorage;
    private final Logger logger;
    private final MessageBus messageBus;
    /**
     * Holds the rules from the last scheduleAlerts call; it is empty until then, so stopping
     * before any start cancels nothing.
     */
    private List<AlertRule> alertRuleList;

    @Inject
    public AlertEngine(final AlertStorage alertStorage,
                       final Logger logger,
                       final MessageBus messageBus,
                       final CollectionScheduler collectionScheduler) {
        Assert.notNull(collectionScheduler, "collectionScheduler should not be null");
        Assert.notNull(messageBus, "messageBus should not be null");
        Assert.notNull(alertStorage, "alertStorage should not be null");
        this.alertStorage = alertStorage;
        this.logger = logger;
        this.messageBus = messageBus;
        this.collectionScheduler = collectionScheduler;
        this.alertRuleList = new ArrayList<>();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void restart() {
        // Cancelling runs first, while alertRuleList still holds the old rules; reloading first
        // would lose track of the schedules that need cancelling.
        stop();
        start();
    }

    public void start() {
        scheduleAlerts();
    }

    public void stop() {
        removeAllScheduledAlerts();
    }

    public void removeAllScheduledAlerts() {
        for (AlertRule rule : alertRuleList) {
            if ( rule.getSchedule() != null) {
                collectionScheduler.cancel(rule.getSchedule());
            }
        }
    }

    public void scheduleAlerts() {
        // Replaces the list outright with a fresh read from storage, so rules removed from
        // settings are no longer scheduled.
        alertRuleList = alertStorage.getRules();
        for (AlertRule rule : alertRuleList) {
            if (rule.getSchedule() != null) {
                collectionScheduler.schedule(rule.getSchedule(), new ScheduleCustomAlertListener(logger, rule, messageBus));
            }
        }
    }
}
