package android.app.enterprise;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import java.util.Calendar;
import java.util.TimeZone;

/** Stand-in for the maker's date and time policy (android.app.enterprise.DateTimePolicy): sets the device's time zone and clock through the alarm manager and system clock. */
public class DateTimePolicy {
    private final EnterpriseState state;

    DateTimePolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean setDateTimeChangeEnabled(final boolean value) {
        return state.put("dateTime.change", value);
    }

    public boolean isDateTimeChangeEnabled() {
        return state.flag("dateTime.change", true);
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
    public boolean setTimeZone(final String zoneId) {
        if (zoneId == null || !TimeZone.getTimeZone(zoneId).getID().equals(zoneId)) {
            return false;
        }
        ((AlarmManager) state.getContext().getSystemService(Context.ALARM_SERVICE)).setTimeZone(zoneId);
        return true;
    }
    /** month counts from 0, as in {@link Calendar}. */
    public boolean setDateTime(final int day, final int month, final int year, final int hour, final int minute, final int second) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        try {
            return SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    public boolean setAutomaticTime(final boolean automatic) {
        return Settings.Global.putInt(state.getContext().getContentResolver(), Settings.Global.AUTO_TIME, automatic ? 1 : 0);
    }
}
