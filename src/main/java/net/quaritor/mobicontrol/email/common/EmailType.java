/*
 * Defines the mail account kinds, each with a numeric code, a short internal code and a display
 * name, and turns free text or numeric codes back into a kind. Both lookups fall back to UNDEFINED
 * rather than null, so callers always get a constant.
 */
package net.quaritor.mobicontrol.email.common;

import com.google.common.base.Strings;

public enum EmailType {
    UNDEFINED(0, "unknown", "UNKNOWN"),
    POP(1, "P", "POP3"),
    IMAP(2, "I", "IMAP"),
    EXCHANGE(3, "S", "EXCHANGE"),
    NITRODESK(4, "N", "NITRODESK"),
    POP_IMAP(100, "P&I", "POP3&IMAP");

    private final int code;
    private final String internCode;
    private final String displayName;

    EmailType(int code, String shortName, String displayName) {
        this.code = code;
        this.internCode = shortName;
        this.displayName = displayName;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInternCode() {
        return internCode;
    }

    /**
     * Matches case-insensitively on the one-letter code or the full name, so "p", "POP" and "Pop"
     * all give POP. Null, empty or unrecognised text gives UNDEFINED, and no input yields
     * POP_IMAP.
     */
    public static EmailType fromString(String type) {
        EmailType result = UNDEFINED;
        if (!Strings.isNullOrEmpty(type)) {
            if ("p".equalsIgnoreCase(type)
                    || "pop".equalsIgnoreCase(type)) {
                result = POP;
            } else if ("i".equalsIgnoreCase(type)
                    || "imap".equalsIgnoreCase(type)) {
                result = IMAP;
            } else if ("s".equalsIgnoreCase(type)
                    || "exchange".equalsIgnoreCase(type)) {
                result = EXCHANGE;
            } else if ("n".equalsIgnoreCase(type)
                    || "nitrodesk".equalsIgnoreCase(type)) {
                result = NITRODESK;
            }
        }
        return result;
    }

    /**
     * Scans values() in order; for example 100 gives POP_IMAP and 5 gives UNDEFINED.
     */
    public static EmailType fromInt(int accountTypeCode) {
        for (final EmailType type : values()) {
            if (type.code == accountTypeCode) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
