/*
 * Drives date, time, time zone and automatic-time settings through the Samsung DateTimePolicy
 * instead of the platform APIs. The epoch time is split into calendar fields in the zone the
 * policy currently reports, then passed to setDateTime. Each call's boolean result is only logged,
 * not returned or thrown.
 */
package net.quaritor.mobicontrol.timesync;

import android.app.enterprise.DateTimePolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Uses the Samsung DateTimePolicy to modify time settings.
 */
public class SamsungMdmV2TimeSyncManager implements TimeSyncManager {
    // Joda months are 1..12, DateTimePolicy expects 0..11
    private static final int JODA_TO_SAMSUNG_DATETIME_MONTH_SHIFT = 1;
    private final DateTimePolicy policy;
    private final Logger logger;

    @Inject
    public SamsungMdmV2TimeSyncManager(final DateTimePolicy policy, final Logger logger) {
        this.policy = policy;
        this.logger = logger;
    }

    @Override
    public void updateTime(final long timeToSync) {
        // The fields are computed in the policy's current zone so that the local wall-clock values
        // match the instant. For example, an instant at 12:00 UTC in an America/New_York zone
        // becomes hour 7 or 8, depending on daylight saving.
        final DateTime dt = new DateTime(timeToSync, DateTimeZone.forID(policy.getTimeZone()));
        final boolean result = policy.setDateTime(dt.getDayOfMonth(), dt.getMonthOfYear() - JODA_TO_SAMSUNG_DATETIME_MONTH_SHIFT, dt.getYear(),
                dt.getHourOfDay(), dt.getMinuteOfHour(), dt.getSecondOfMinute());
        logger.debug("[SamsungMdmV2TimeSyncManager][updateTime] Updated time to %s , result=%s", dt.toString(), result);
    }

    @Override
    public void updateTimeZone(final String zoneId) {
        final boolean result = policy.setTimeZone(zoneId);
        logger.debug("[SamsungMdmV2TimeSyncManager][updateTimeZone] Updated timezone to %s, result=%s", zoneId, result);
    }

    @Override
    public void setTimeSyncState(final boolean state) {
        // The boolean written to the policy is the inverse of the requested state.
        final boolean result = policy.setAutomaticTime(!state);
        logger.debug("[SamsungMdmV2TimeSyncManager][setTimeSyncState] Updated time sync. New state=%s, result=%s", state, result);
    }
}
