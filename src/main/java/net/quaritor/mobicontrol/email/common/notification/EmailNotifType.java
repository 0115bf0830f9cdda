/*
 * Groups mail account kinds into the two pending action categories used for notifications: POP and
 * IMAP kinds share EMAIL, while Exchange uses EAS.
 */
package net.quaritor.mobicontrol.email.common.notification;

import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

public enum EmailNotifType {
    POP_IMAP(PendingActionType.EMAIL),
    EXCHANGE(PendingActionType.EAS);

    private final PendingActionType type;

    EmailNotifType(PendingActionType type) {
        this.type = type;
    }

    public PendingActionType getPendingActionType() {
        return type;
    }

    /**
     * NITRODESK and UNDEFINED map to null, so callers must check the result. A null argument
     * throws NullPointerException in the switch.
     */
    public static EmailNotifType from(EmailType emailType) {
        EmailNotifType type;
        switch (emailType) {
            case EXCHANGE:
                type = EmailNotifType.EXCHANGE;
                break;

            case POP:
            case IMAP:
            case POP_IMAP:
                type = EmailNotifType.POP_IMAP;
                break;

            case NITRODESK:
            case UNDEFINED:
            default:
                type = null;
                break;

        }
        return type;
    }
}
