/*
 * Produces the next alarm time for a policy check. Each request shortens the gap by one minute,
 * down to a one-minute floor. The current gap is kept in settings under section "policy" and the
 * checker's action. init must run first, because it loads the stored gap and sets the checker
 * whose action getNextTime uses.
 */
package net.quaritor.mobicontrol.policy;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class DefaultPolicyScheduler implements PolicyScheduler {

    private static final int INITIAL_INTERVAL = 15 * 60 * 1000;
    private static final int DECREASE_INTERVAL = 60 * 1000;
    private static final int ONE_MINUTE = 60 * 1000;
    private static final String POLICY_CHECK = "policy";
    private PolicyChecker policyChecker;
    private int annoyInterval = INITIAL_INTERVAL;
    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public DefaultPolicyScheduler(SettingsStorage settingsStorage, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    @Override
    public void init(PolicyChecker policyChecker) {
        this.policyChecker = policyChecker;
        final StorageValue value = settingsStorage.getValue(StorageKey.forSectionAndKey(POLICY_CHECK, policyChecker.getAction()));
        annoyInterval = value.getInteger().or(Integer.valueOf(INITIAL_INTERVAL));
    }

    @Override
    public long getNextTime() {
        // The interval shrinks before it is used. Starting from 900000 ms, the first delay is
        // 840000 ms, and fourteen calls reach the 60000 ms floor.
        decreaseInterval();
        settingsStorage.setValue(StorageKey.forSectionAndKey(POLICY_CHECK, policyChecker.getAction()), StorageValue.fromInt(annoyInterval));
        long nextTime = SystemClock.elapsedRealtime() + annoyInterval;
        logger.debug("[DefaultPolicyScheduler][getNextTime] annoy interval - %s, next time - %s", annoyInterval, nextTime);
        return nextTime;
    }

    @Override
    public void resetInterval() {
        logger.debug("[DefaultPolicyScheduler][resetInterval]");
        // Only the in-memory value is reset. The next getNextTime stores the decreased value, so
        // the delay after a reset is 14 minutes.
        annoyInterval = INITIAL_INTERVAL;
    }

    void decreaseInterval() {
        if (annoyInterval > ONE_MINUTE) {
            annoyInterval -= DECREASE_INTERVAL;
            // The clamp only matters for values that are not whole minutes. For example, a stored
            // 90000 drops to 30000 and is raised back to 60000.
            if (annoyInterval < ONE_MINUTE) {
                annoyInterval = ONE_MINUTE;
            }
        }
    }
}
