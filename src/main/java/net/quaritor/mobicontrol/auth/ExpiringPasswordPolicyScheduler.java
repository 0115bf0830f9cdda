/*
 * Schedules repeated warnings about an expiring password, coming more often as expiry nears. init
 * reads a six-field comma schedule from settings, or falls back to the default, and parseIntervals
 * splits it into three day thresholds and three millisecond intervals held in parallel arrays.
 * Each getNextTime call asks the expiration manager, through the admin context, how many days are
 * left. It picks the matching tier's interval and returns a deadline on the elapsed-realtime
 * clock. init must run before getNextTime, because both arrays start as zeros.
 */
package net.quaritor.mobicontrol.auth;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyScheduler;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class ExpiringPasswordPolicyScheduler implements PolicyScheduler {

    /**
     * Tier indices shared by dateRanges and intervals; parseIntervals also uses them as field
     * positions, adding 3 for the interval fields.
     */
    public static final int LIGHT_WARNING = 0;
    public static final int MEDIUM_WARNING = 1;
    public static final int HARD_WARNING = 2;
    /**
     * The first three fields are day thresholds (light 7, medium 3, hard 1); the last three are
     * intervals in milliseconds for the same tiers (86400000 is one day, 7200000 two hours, 900000
     * fifteen minutes).
     */
    private static final String defaultSchedule = "7,3,1,86400000,7200000,900000";
    private final PasswordExpirationManager expirationManager;
    private final AdminContext adminContext;
    private static final int ONE_MINUTE = 60 * 1000;
    static final int INITIAL_INTERVAL = ONE_MINUTE; // 1 min

    /**
     * Starts at INITIAL_INTERVAL, which getNextTime treats as the sign of a first call.
     */
    private int annoyInterval = INITIAL_INTERVAL;
    private String warningIntervals;
    private int[] dateRanges = new int[3];
    private int[] intervals = new int[3];
    private final SettingsStorage settingsStorage;

    private static final String POLICY_CHECK = "policy";
    private static final String INTERVALS_KEY = "PWD_INT";
    private final Logger logger;

    @Inject
    public ExpiringPasswordPolicyScheduler(final SettingsStorage settingsStorage,
                                            PasswordExpirationManager expirationManager,
                                            AdminContext adminContext,
                                            Logger logger
    ) {
        this.settingsStorage = settingsStorage;
        this.expirationManager = expirationManager;
        this.adminContext = adminContext;
        this.logger = logger;
    }

    @Override
    public void init(PolicyChecker policyChecker) {
        readValuesFromStorage(settingsStorage);
        parseIntervals(warningIntervals);
    }

    @Override
    public long getNextTime() {
        final int nextTime;
        // The old value is captured before annoyInterval is overwritten. The first call therefore
        // returns 60000 ms while still storing the tier interval for later calls. With 2 days left
        // under the default schedule, the first call waits one minute and later calls wait 7200000
        // ms.
        final int currentInterval = annoyInterval;
        annoyInterval = getAnnoyInterval(daysToExpire());
        nextTime = INITIAL_INTERVAL == currentInterval ? INITIAL_INTERVAL : annoyInterval;
        logger.debug("[ExpiringPasswordPolicyScheduler] getNextTime() %s", nextTime);
        // Elapsed realtime keeps counting through deep sleep, so the deadline does not drift while
        // the device sleeps.
        return SystemClock.elapsedRealtime() + nextTime;
    }

    @Override
    public void resetInterval() {
        // Replaces only the parsed values; storage and annoyInterval are left as they are.
        warningIntervals  = defaultSchedule;
        parseIntervals(warningIntervals);
    }

    public int getNumberOfDaysToStartWarningBeforeExpiration(){
        return dateRanges[LIGHT_WARNING];
    }

    private void readValuesFromStorage(SettingsStorage settingsStorage)
    {
        final StorageKey policySettingKey = StorageKey.forSectionAndKey(POLICY_CHECK, INTERVALS_KEY);
        final StorageValue storageValue = settingsStorage.getValue(policySettingKey);
        // An absent stored string falls back to the default schedule.
        warningIntervals = storageValue.getString().or(defaultSchedule);
    }

    private int getAnnoyInterval(int daysToExpire) {
        // Any value at or above the medium threshold gets the light interval; the light threshold
        // is not consulted here. Under the default schedule, 5 days gives 86400000, 2 days gives
        // 7200000, and 1, 0 or negative days give 900000.
        if(daysToExpire < dateRanges[MEDIUM_WARNING]){
            if(daysToExpire > dateRanges[HARD_WARNING]){
                return intervals[MEDIUM_WARNING];
            }
            else {
                return intervals[HARD_WARNING];
            }
        }
        else{
            return intervals[LIGHT_WARNING];
        }
    }

    private Integer daysToExpire() {
        // Integer.MAX_VALUE is the fallback result handed to the runnable. If it comes back,
        // getAnnoyInterval picks the light interval.
        return adminContext.execute(new BaseAdminRunnableWithResult<Integer, RuntimeException>(Integer.MAX_VALUE, "ExpiringPasswordPolicyScheduler.daysToExpire"){
            @Override
            public Integer run()
            {
                return expirationManager.daysToExpire();
            }
        });
    }

    private void parseIntervals(final String warningPolicyString){
        // Fewer than six fields throws ArrayIndexOutOfBoundsException and a non-numeric field
        // throws NumberFormatException; fields after the sixth are ignored.
        String[] strings = warningPolicyString.split(",");
        dateRanges[LIGHT_WARNING]=Integer.parseInt(strings[LIGHT_WARNING]);
        dateRanges[MEDIUM_WARNING]=Integer.parseInt(strings[MEDIUM_WARNING]);
        dateRanges[HARD_WARNING]=Integer.parseInt(strings[HARD_WARNING]);
        intervals[LIGHT_WARNING]=Integer.parseInt(strings[LIGHT_WARNING+3]);
        intervals[MEDIUM_WARNING]=Integer.parseInt(strings[MEDIUM_WARNING+3]);
        intervals[HARD_WARNING]=Integer.parseInt(strings[HARD_WARNING+3]);
    }
}
