package net.quaritor.mobicontrol.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.toast.ToastMessage;

public class GcmIntentService extends GCMBaseIntentService {

    private static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";

    private static final String TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";

    private static final String INVALID_SENDER = "INVALID_SENDER";

    private static final String INVALID_PARAMETERS = "INVALID_PARAMETERS";

    private static final String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";

    private static final String ACCOUNT_MISSING = "ACCOUNT_MISSING";

    private static final Map<String, ErrorCode> ERROR_MAP = new HashMap<String, ErrorCode>();

    static final int CODE_SERVICE_DISABLED = -1;

    public static final int CODE_SERVICE_NOT_AVAILABLE = -2;

    static final int CODE_ACCOUNT_MISSING = -3;

    static final int CODE_TOO_MANY_REGISTRATIONS = -4;

    static final int CODE_AUTHENTICATION_FAILED = -5;

    static final int CODE_INVALID_SENDER = -6;

    static final int CODE_PHONE_NOT_SUPPORTED = -7;

    static final int CODE_INVALID_PARAM = -8;

    static {
        // Register custom GCM error codes.
        ERROR_MAP.put(ACCOUNT_MISSING, new ErrorCode(CODE_ACCOUNT_MISSING, R.string.gcm_account_missing));
        ERROR_MAP.put(INVALID_PARAMETERS, new ErrorCode(CODE_INVALID_PARAM, R.string.gcm_invalid_parameter));
        ERROR_MAP.put(AUTHENTICATION_FAILED, new ErrorCode(CODE_AUTHENTICATION_FAILED, R.string.gcm_authentication_failed));
        ERROR_MAP.put(INVALID_SENDER, new ErrorCode(CODE_INVALID_SENDER, -1));
        ERROR_MAP.put(TOO_MANY_REGISTRATIONS, new ErrorCode(CODE_TOO_MANY_REGISTRATIONS, R.string.gcm_too_many_registrations));
        ERROR_MAP.put(PHONE_REGISTRATION_ERROR, new ErrorCode(CODE_PHONE_NOT_SUPPORTED, R.string.gcm_phone_registration_error));
        ERROR_MAP.put(SERVICE_NOT_AVAILABLE, new ErrorCode(CODE_SERVICE_NOT_AVAILABLE, -1));
    }

    @Inject
    private SettingsStorage settingsStorage;

    @Inject
    private CommandExecutor commandExecutor;

    @Inject
    private ScriptParser scriptParser;

    @Inject
    private Logger logger;

    @Inject
    private EventJournal journal;

    @Inject
    private MessageBus messageBus;

    public GcmIntentService() {
        super("GCM Service", GcmHelper.GCM_SENDER_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        logger.info("[GCM][onMessage] onMessage:" + intent);
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            logger.error("[GCM][onMessage] failed to process (no data)");
        } else {
            processMessage(extras);
        }
    }

    @Override
    public void onError(final Context context, final String errorId /* not an ID */) {
        logger.error(String.format("c2dm onError message[%s]", errorId));

        int error = -1;
        final String erId = errorId.toUpperCase();
        
        if(ERROR_MAP.containsKey(erId)) {
            final ErrorCode code = ERROR_MAP.get(erId);
            error = code.getCode();
            final int resourceId = code.getResourceId();
            if(resourceId > 0) {
               reportError(context, resourceId); 
            }
        }
        settingsStorage.setValue(GcmHelper.FULL_MSG_SERVICE_NAME, StorageValue.fromInt(error));        
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        settingsStorage.setValue(GcmHelper.FULL_MSG_SERVICE_NAME, StorageValue.fromString(registrationId));
        journal.infoEvent(context.getString(R.string.str_eventlog_gcm_registered));
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        journal.infoEvent(context.getString(R.string.str_eventlog_gcm_unregistered));
        settingsStorage.setValue(GcmHelper.FULL_MSG_SERVICE_NAME, StorageValue.fromInt(CODE_SERVICE_DISABLED));
    }

    private void processMessage(final Bundle extras) {
        final String rawScript = extras.getString("script");
        if (rawScript == null) {
            logger.warn("[GcmIntentService][onMessage] - received rawScript without actual script.");
            return;
        }

        processScript(rawScript);
    }

    private void processScript(final String rawScript) {
        logger.debug("[GcmIntentService][processScript] - begin - rawScript: %s", rawScript);

        /*
         * In order to send multi-line script through GCM, split lines by "|"
         * character and replace that with new line for script parser.
         */
        final String script = rawScript.replace('|', '\n');
        final CommandResult resultType = commandExecutor.execute(scriptParser.parse(script), null);

        logger.debug("[GcmIntentService][processScript] - script execution resultType: %s", resultType);
        logger.debug("[GcmIntentService][processScript] - end");
    }

    private void reportError(final Context context, final int stringResourceId) {
        final String message = context.getString(stringResourceId);
        journal.warningEvent(message);
        messageBus.sendMessageSilently(ToastMessage.fromResource(stringResourceId, Toast.LENGTH_SHORT).toMessage());
    }

    private static final class ErrorCode {
        private final int code;

        private final int resourceId;

        private ErrorCode(final int code, final int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        public int getCode() {
            return code;
        }

        public int getResourceId() {
            return resourceId;
        }
    }
}
