/*
 * Maps an email account type to the string resource id of an error message. IMAP and POP each get
 * their own text; getCreateError and getUserCanceledError fall back to generic messages for other
 * types.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.common.R;

public final class EmailReportHelper {

    private EmailReportHelper() {
    }

    public static int getModifyError(final EmailType accType) {
        // Unlike getCreateError, this method has no generic fallback: any type other than IMAP or
        // POP, null included, returns 0 rather than a resource id.
        int err = 0;
        if (accType == EmailType.IMAP) {
            err = R.string.str_cannot_modify_imap_account;
        } else if (accType == EmailType.POP) {
            err = R.string.str_cannot_modify_pop_account;
        }

        return err;
    }

    public static int getCreateError(final EmailType accType) {
        int err;
        if (accType == EmailType.IMAP) {
            err = R.string.str_cannot_create_imap_account;
        } else if (accType == EmailType.POP) {
            err = R.string.str_cannot_create_pop_account;
        } else {
            err = R.string.cannot_create_email_account;
        }

        return err;
    }

    public static int getGenericError() {
        return R.string.error_email_default_error;
    }

    public static int getUserCanceledError(final String accType) {
        int err;
        if (isImap(accType)) {
            err = R.string.str_user_canceled_imap_account;
        } else if (isPop(accType)) {
            err = R.string.str_user_canceled_pop_account;
        } else {
            err = R.string.str_user_canceled_email_account;
        }

        return err;
    }

    private static boolean isImap(final String accType) {
        return "I".equalsIgnoreCase(accType) || "imap".equalsIgnoreCase(accType);
    }

    private static boolean isPop(final String accType) {
        return "P".equalsIgnoreCase(accType) || "pop3".equalsIgnoreCase(accType);
    }
}
