package net.quaritor.mobicontrol.datacollection.item;

import android.provider.CallLog;

/**
 * {@link CallLog} fields that are used by MobiControl.
 */
public enum CallLogColumns {
    /**
     * the number the call is to
     */
    NUMBER(CallLog.Calls.NUMBER, 0),
    /**
     * the type of the call (incoming, outgoing or missed)
     * Type: INTEGER
     * Constant Values:
     * 1 - INCOMING_TYPE
     * 2 - OUTGOING_TYPE
     * 3 - MISSED_TYPE
     * 4 - VOICEMAIL_TYPE
     * 5 - REJECTED_TYPE
     * 6 - BLOCKED_TYPE
     * see {@link CallLog.Calls#TYPE}
     */
    TYPE(CallLog.Calls.TYPE, 1),
    /**
     * the duration of the call in seconds
     * Type: INTEGER
     */
    DURATION(CallLog.Calls.DURATION, 2),
    /**
     * Indicates the time the call was made (milliseconds since January 1st, 1970)
     * Type: INTEGER (long)
     */
    DATE(CallLog.Calls.DATE, 3),
    /**
     * Stores the Contacts name associated with the call
     * Type: TEXT
     */
    CACHED_NAME(CallLog.Calls.CACHED_NAME, 4);

    /**
     * name is the call log column name, and index is that column's position in the array returned
     * by getFields().
     */
    private final String name;
    private final int index;

    CallLogColumns(final String name, final int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Get fields that are used by MobiControl.
     * @return array of column's names
     */
    public static String[] getFields(){
        // The order must match each constant's index (NUMBER 0 through CACHED_NAME 4), so that a
        // column read at toIndex() is the matching field. Each call returns a new array.
        final String[] strFields = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME};
        return strFields;
    }

    public String getName() {
        return name;
    }

    /**
     * This is the position in getFields(), not a column index assigned by the call log provider.
     */
    public int toIndex() {
        return index;
    }
}
