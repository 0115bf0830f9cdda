package net.quaritor.mobicontrol.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;

/**
 * Utility class for date and time operations.
 * 1. For user display, use normal java epoch, formatDateAndTime().
 * 2. For computation, use DmTime, that use windows epoch.
 * 3. DmTime is 100-nanoseconds since Jan 1, 1601.  In Windows LocalTime is converted to filetime thru FileTimeToLocalFileTime.
 * So, LocalTime is adjusted according to TimeZone. We should avoid LocalTime.  The owner of DmTime should be only this class.
 * 4. System.currentTimeMillis computes to normal java epoch. Use that to display and use dmTime to compute.
 */
public final class DateTimeUtils {
    /**
     * Offset between the Windows file time epoch and the Java epoch, in 100-nanosecond units.
     */
    @VisibleForTesting
    static final long EPOCH_BIAS = 116444736000000000L;
    /**
     * Number of 100-nanosecond ticks in one millisecond.
     */
    @VisibleForTesting
    static final long RATE_DIFF = 10000L;
    public static final int MILLISEC_IN_SEC = 1000;

    public static final int SECONDS_IN_HOUR = 3600;
    public static final int SECONDS_IN_MINUTE = 60;
    public static final int MILL_SECOND_IN_DAY = 86400000;

    /**
     * Uses the default time zone and locale; it is shared, so it is used only inside the
     * synchronized formatDateAndTime.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateTimeUtils() {
    }

    /**
     * Returns the current date in MobiControl specified format.
     */
    public static String formatCurrentDateAndTime() {
        return formatDateAndTime(new Date());
    }

    /**
     * Format the Date into the MC specific date time format.
     * Shared SimpleDateFormat is not thread safe, hence synchronized.
     *
     * @param date Date to be formatted.
     * @return date in MobiControl specific date/time format
     */
    public static synchronized String formatDateAndTime(final Date date) {
        return DATE_TIME_FORMAT.format(date);
    }

    /**
     * Converts Windows NT Filetime to UnixTime.
     */
    public static long convertWindowsTimeToUnixTime(final long longTime) {
        // Integer division drops sub-millisecond ticks; for example, EPOCH_BIAS + 25000 gives 2
        // ms.
        return (longTime - EPOCH_BIAS) / RATE_DIFF;
    }

    /**
     * Converts java UnixTime to Windows NT Filetime.
     */
    public static long convertJavaTimeToWindowsTime(long javaTime) {
        // For example, 1000 ms gives 116444736010000000; input above about 9.1e14 ms overflows a
        // long.
        return (javaTime * RATE_DIFF) + EPOCH_BIAS;
    }

    /**
     * Converts seconds to milliseconds.
     *
     * @param valueInSeconds Value to be converted.
     * @return Value in millisecond.
     */
    public static long convertSecondsToMilliseconds(long valueInSeconds) {
        return valueInSeconds * MILLISEC_IN_SEC;
    }
    /**
     * Convert milliseconds to seconds.
     *
     * @param value Value to be converted.
     * @return Value in seconds.
     */
    public static long convertMillisecondsToSeconds(long value) {
        // Truncates toward zero; 1999 ms gives 1 s.
        return value / MILLISEC_IN_SEC;
    }

    public static int getSeconds(int hour, int min, int sec) {
        // For example, 1 h, 30 min, 15 s gives 3600 + 1800 + 15 = 5415.
        return (hour * SECONDS_IN_HOUR) + (min * SECONDS_IN_MINUTE) + sec;
    }

    /**
     * Convert the Unix Time, with Local time Zone excluded.
     * The offset of the default time zone at the given time is added.
     *
     * @param dmTime Time in milliseconds
     * @return time shifted by the local time zone offset
     */
    public static long convertTimeNoTimeZone(long dmTime) {
        final TimeZone timeZone = TimeZone.getDefault();
        // The offset includes daylight saving time in effect at that instant.
        final int dstOffset = timeZone.getOffset(dmTime);
        return dmTime + dstOffset;
    }

    /**
     * Formats a LocalTime in long to user selected date format.
     *
     * @param longTime time in milliseconds
     * @param context context used to get the user selected date format
     * @return formatted date
     */
    public static String formatToUserSelectedDateFormat(final long longTime, final Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        return dateFormat.format(new Date(longTime));
    }


    /**
     * Returns a localtime eqvivalent of Device Server (UTC) time
     *
     * @param dsTime - UTC time from DS
     * @return time with the local time zone offset subtracted
     */
    public static long getCMTime(long dsTime) {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is looked up at dsTime, so close to a daylight saving change this is not the
        // exact inverse of convertTimeNoTimeZone.
        int dstOffset = timeZone.getOffset(dsTime);
        return dsTime - dstOffset;
    }

    /**
     * Returns the current time.
     *
     * @return current time in milliseconds
     */
    public static long getCMTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns a Date object for the given date with time set to 0:00:00:000
     *
     * @param dateTime - valid date object
     * @return the given date at the start of the day
     */
    public static Date getDateOnly(Date dateTime) {
        // Uses the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
