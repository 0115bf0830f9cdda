/*
 * Maps event kinds to their integer codes. fromInt searches all values linearly and returns null
 * when no code matches, so callers must check for null.
 */
package net.quaritor.comm;

public enum McEvent {
    CUSTOM_MESSAGE(306),
    ENTERED_GEOFENCE(318),
    EXITED_GEOFENCE(319),
    OUTGOING_BLOCKED(321),
    INCOMING_BLOCKED(322),
    DEVICE_ERROR(354),
    FEATURE_NOT_SUPPORTED(366),
    MALWARE_APPLICATION_DETECTED(343),
    MALWARE_FILE_DETECTED(344),
    MALWARE_APPLICATION_QUARANTINE(346),
    MALWARE_FILE_QUARANTINE(347),
    WEBFILTER_URL_BLOCKED(348),
    MALWARE_APPLICATION_RESTORE(349),
    MALWARE_FILE_RESTORE(250),

    //ISA related events
    ISA_VIOLATION(368),

    SCRIPT_COMMAND_UNSUPPORTED(286);

    private final int type;

    McEvent(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * For example, 318 gives ENTERED_GEOFENCE, while 300 matches nothing and gives null.
     */
    public static McEvent fromInt(int event) {
        for (McEvent mcEvent : McEvent.values()) {
            if (event == mcEvent.type) {
                return mcEvent;
            }
        }
        return null;
    }
}
