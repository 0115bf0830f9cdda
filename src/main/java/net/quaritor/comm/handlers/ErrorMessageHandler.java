/*
 * Reacts to a server status message by turning its numeric code into a ServerCode and then, in a
 * fixed order, journaling it, logging it, broadcasting it on the message bus, asking for a silent
 * disconnect when the code calls for one, and running side effects for specific codes. Those side
 * effects write an authentication type into settings, drop the stored enrollment ID and announce
 * the enrollment outcome, or clear the snapshot. A reply goes out only when the server marked the
 * message as a request, and only after all local effects have been applied.
 */
package net.quaritor.comm.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.snapshot.Snapshot;

import org.jetbrains.annotations.NotNull;

public class ErrorMessageHandler extends MessageHandlerBase<CommErrorMsg> {

    private final Snapshot snapshot;
    private final MessageBus messageBus;
    private final Context context;
    private final EventJournal eventJournal;
    private final SettingsStorage settingsStorage;
    private final StateMachineApi stateMachine;
    private ConnectionSettings connectionSettings;

    @Inject
    public ErrorMessageHandler(@NotNull final Snapshot snapshot,
                               @NotNull final MessageBus messageBus,
                               @NotNull final Context context,
                               @NotNull final OutgoingConnection connection,
                               @NotNull final Logger logger,
                               @NotNull final EventJournal eventJournal,
                               @NotNull final SettingsStorage settingsStorage,
                               @NotNull final StateMachineApi stateMachine,
                               @NotNull final ConnectionSettings connectionSettings) {
        super(connection, logger);
        this.snapshot = snapshot;
        this.messageBus = messageBus;
        this.context = context;
        this.eventJournal = eventJournal;
        this.settingsStorage = settingsStorage;
        this.stateMachine = stateMachine;
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void handle(final CommErrorMsg message) throws CommException {
        final ServerCode code = ServerCode.getErrorFromCode(message.getErrorCode());

        addEventToLogJournal(code);
        logServerResponse(code);
        notifyListenersMessage(code);

        // The state check stops a second disconnect command from being queued while the state
        // machine is already disconnected or tearing down; the disconnect is requested over the
        // bus rather than by closing the connection here.
        if (code.shouldDisconnect()
                && stateMachine.getCurrentState() != StateId.DISCONNECTED
                && stateMachine.getCurrentState() != StateId.DISCONNECTING) {
            messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
        }

        switch (code) {
            case SYNC_RESULT_AUTH_SIMPLE_FAIL:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                // Both simple-auth codes store 2 in FULL_AUTH_TYPE, while the two full-auth codes
                // below store 0; the value is only written here, never read.
                settingsStorage.setValue(DsAuthenticationStorage.FULL_AUTH_TYPE,
                        StorageValue.fromInt(2));
                break;
            case SYNC_RESULT_AUTH_FAIL:
            case SYNC_RESULT_AUTH_REQUIRED:
                settingsStorage.setValue(DsAuthenticationStorage.FULL_AUTH_TYPE,
                        StorageValue.fromInt(0));
                break;
            // Three different failure codes share one path: the enrollment ID is deleted and
            // COMMMGR_ENROLLMENT_FAILED is broadcast.
            case SYNC_ENROLLMENT_VERSION_ERROR:
            case SYNC_ENROLLMENT_ID_NOT_FOUND:
            case SYNC_RESULT_ERROR_INVALID_OS_VERSION:
                handleEnrolmentFailedError();
                break;
            case SYNC_ENROLLMENT_METHOD_MISMATCH:
                handleEnrolmentMethodMismatchError();
                break;
            case SYNC_ENROLLMENT_OK:
                handleEnrolmentResponse();
                break;
            case SYNC_RESULT_BAD_SNAPSHOT:
                snapshot.clear(false);
                break;
            default:
                break;
        }
        // sendResponse sets the response flag on this same message object and sends it back, and
        // it is dropped with only a log line if the handler is not connected.
        if (message.isRequest()) {
            sendResponse(message);
        }
    }

    /**
     * Listeners get every field of the code's own bundle plus its localized text under the key
     * "error"; this runs for every code, success codes included.
     */
    private void notifyListenersMessage(final ServerCode code) {
        final Bundle bundle = new Bundle();
        bundle.putAll(code.toBundle());
        bundle.putString("error", code.getMessage(context));

        messageBus.sendMessageSilently(new Message("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", null, bundle));
    }

    private void handleEnrolmentResponse() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
    }

    private void handleEnrolmentMethodMismatchError() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED");
    }

    private void handleEnrolmentFailedError() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED");
    }

    /**
     * Deleting the enrollment ID is the whole switch, and each enrollment outcome calls it before
     * sending its broadcast, so the ID is already gone when the broadcast is sent.
     */
    private void switchFromEnrolmentToNormalMode() {
        connectionSettings.deleteEnrollmentId();
    }

    private void logServerResponse(ServerCode code) {
        final String message = code.getMeaning();
        final int intCode = code.getError();
        final Logger logger = getLogger();
        // Only SYNC_RESULT_OK is logged at debug level; every other code, SYNC_ENROLLMENT_OK
        // included, is logged as an error with its meaning and numeric value.
        if (code == ServerCode.SYNC_RESULT_OK) {
            logger.debug("[ErrorMessageHandler] Server response [%s][%d]", message, intCode);
        } else {
            logger.error("[ErrorMessageHandler] Server response [%s][%d]", message, intCode);
        }
    }

    private void addEventToLogJournal(ServerCode code) {
        final String message = code.getMessage(context);
        // No journal entry is made when the code has no localized text, or for the two success
        // codes; SYNC_RESULT_ERROR_NONACTIVE is the one code recorded as an error, and all others
        // are recorded as warnings.
        if (!TextUtils.isEmpty(message)
                && code != ServerCode.SYNC_ENROLLMENT_OK
                && code != ServerCode.SYNC_RESULT_OK) {

            if (code == ServerCode.SYNC_RESULT_ERROR_NONACTIVE) {
                eventJournal.errorEvent(message);
            } else {
                eventJournal.warningEvent(message);
            }
        }
    }
}
