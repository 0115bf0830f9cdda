/*
 * Turns a nonzero result code from an email account add or delete into a localized error text and
 * reports it as a DEVICE_ERROR message at ERROR level on the message bus. The config mode picks
 * the code table: mode 1 reads the add table, mode 3 reads the delete table, and any other mode
 * yields the generic email error string instead. A code that the chosen table lacks falls back to
 * the "Other errors" text. Bus failures are logged, not thrown, so reporting never raises an error
 * to the caller.
 */
package net.quaritor.mobicontrol.email;

import android.content.Context;
import android.util.SparseArray;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.email.common.EmailReportHelper;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.util.func.collections.Maps;

public class EmailAccountPolicyErrorHandler {
    /**
     * SUCCESS (0) is the code handleConfigError ignores. FAILURE (1) is also the mode value that
     * decodeResult compares against to pick the add table.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    /**
     * Additional error code for all other errors
     */
    private static final int OTHER_ERROR = 8;
    private final Context context;
    private final MessageBus messageBus;
    private final Logger logger;
    /**
     * Maps error codes to error messages.
     */
    static final SparseArray<String> ADD_ERROR_MAP = Maps.sparseArray(
            SUCCESS, "Success",
            1, "Activation error",
            2, "Authentication error",
            3, "I/O error",
            4, "Security policy unsupported",
            5, "Protocol version unsupported",
            6, "General security error",
            7, "Error when saving account to database",
            OTHER_ERROR, "Other errors"
    );

    static final SparseArray<String> DELETE_ERROR_MAP = Maps.sparseArray(
            SUCCESS, "Success",
            FAILURE, "Fail for delete"
    );

    @Inject
    public EmailAccountPolicyErrorHandler(Context context, MessageBus messageBus, Logger logger) {
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public void handleConfigError(int configMode, int errorCode, String account) {
        // Zero means success, so nothing is reported. Any other value, including a negative one,
        // is formatted and sent.
        if (errorCode != 0) {
            sendConfigErrorToDS(getErrorMessage(configMode, errorCode, account));
        }
    }

    /**
     * Returns message string according to error code.
     *
     * @param code    error code.
     * @param isAdd mode; 1 selects the add error messages
     * @return message(String) describe error.
     */
    public static String decodeResult(final int code, final int isAdd) {
        // Only isAdd equal to 1 selects the add table; the delete mode 3 from getErrorMessage, or
        // any other value, selects the delete table. Example: decodeResult(2, 1) gives
        // "Authentication error", while decodeResult(2, 3) finds no key 2 among the delete codes
        // and returns "Other errors".
        SparseArray<String> errorMap = FAILURE == isAdd ? ADD_ERROR_MAP : DELETE_ERROR_MAP;
        return errorMap.get(code, ADD_ERROR_MAP.get(OTHER_ERROR));
    }

    private String getErrorMessage(int configMode, int errorCode, String account) {
        // This generic text stays the result for every mode other than 1 and 3.
        String msg = context.getString(EmailReportHelper.getGenericError());
        if (configMode == 1) {
            msg = context.getString(R.string.error_email_config, "MDM_ADD_CONFIG", account, decodeResult(errorCode, configMode));
        } else if (configMode == 3) {
            msg = context.getString(R.string.error_email_config, "MDM_DELETE_CONFIG", account, decodeResult(errorCode, configMode));
        }
        return msg;
    }

    private void sendConfigErrorToDS(String msg) {
        try {
            messageBus.sendMessage(DsMessage.make(msg, McEvent.DEVICE_ERROR, LogLevel.ERROR));
        } catch (MessageBusException e) {
            logger.error("[%s] Failed sending config error report to DS, err=%s", getClass(), e);
        }
    }
}
