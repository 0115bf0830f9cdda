/*
 * Handles the "unlock" script command by resetting the device password to an empty string. It
 * refuses when storage encryption is active, in progress or required: it then sends a warning
 * DsMessage on the MessageBus and returns failure. Otherwise the reset is queued through
 * PasswordPolicyProcessor, and the action is logged and journalled. Encryption is judged first
 * from the encryption processor and its settings, then from DevicePolicyManager.
 */
package net.quaritor.mobicontrol.auth.command;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.encryption.BaseStorageEncryptionProcessor;
import net.quaritor.mobicontrol.encryption.StorageEncryptionSettingsStorage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class UnlockCommand implements ScriptCommand {

    public static final String NAME = "unlock";

    private final Context context;
    private final EventJournal journal;
    private final Logger logger;
    private final PasswordPolicyProcessor passwordPolicyProcessor;
    private final BaseStorageEncryptionProcessor encryptionProcessor;
    private final StorageEncryptionSettingsStorage encryptionSettingsStorage;
    private final MessageBus messageBus;

    @Inject
    UnlockCommand(@NotNull Context context, @NotNull EventJournal journal, Logger logger,
                  @NotNull PasswordPolicyProcessor passwordPolicyProcessor,
                  @NotNull BaseStorageEncryptionProcessor encryptionProcessor,
                  @NotNull StorageEncryptionSettingsStorage encryptionSettingsStorage,
                  @NotNull MessageBus messageBus) {
        // Rejects null collaborators at construction instead of at first use.
        Assert.notNull(context);
        Assert.notNull(journal);
        Assert.notNull(passwordPolicyProcessor);
        Assert.notNull(encryptionSettingsStorage, "encryptionSettingsStorage parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");

        this.context = context;
        this.journal = journal;
        this.logger = logger;
        this.passwordPolicyProcessor = passwordPolicyProcessor;
        this.encryptionProcessor = encryptionProcessor;
        this.encryptionSettingsStorage = encryptionSettingsStorage;
        this.messageBus = messageBus;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        // True means storage encryption is present or required, so the password is left in place.
        if (checkPasswordRequirement()) {
            logger.warn("*** Password unlock is not allowed while device is encrypted ***");

            messageBus.sendMessageSilently(DsMessage.make(
                    context.getString(R.string.str_eventlog_action_unlock_not_allowed),
                    McEvent.DEVICE_ERROR,
                    LogLevel.WARN
            ));

            return CommandResult.failed();
        }

        try {
            // An empty string clears the password. Success is logged once the reset is queued, not
            // when it completes.
            passwordPolicyProcessor.resetPassword("");
            String message = context.getResources().getString(R.string.str_eventlog_action_unlock);
            logger.info(message);
            journal.infoEvent(message);
        } catch (PasswordPolicyException e) {
            String errorMessage = String.format("[%s][execute] - failed resetting password, err=%s", getClass(), e);
            logger.error(errorMessage, e);
            return CommandResult.failed();
        }

        return CommandResult.ok();
    }

    /**
     * Returns true as soon as any one of the four flags from the encryption processor or the
     * settings storage is set. When all four are false, it asks DevicePolicyManager for the
     * storage encryption status. For example, with no local flags set but a status of
     * ENCRYPTION_STATUS_ACTIVE, it still returns true.
     */
    private boolean checkPasswordRequirement() {
        if (!encryptionProcessor.isInternalStorageEncrypted() && !encryptionProcessor.isExternalStorageEncrypted()
                && !encryptionSettingsStorage.isInternalEncryptionRequired() && !encryptionSettingsStorage.isExternalEncryptionRequired()) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (dpm != null) {
                try {
                    // The method is looked up by name at runtime, so a platform without it lands
                    // in the NoSuchMethodException branch instead of failing.
                    Method method = dpm.getClass().getMethod("getStorageEncryptionStatus");
                    int status = (Integer) method.invoke(dpm);

                    return (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING)
                            || (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);

                } catch (NoSuchMethodException e) {
                    // Reflection failures are logged and fall through to false, which treats the
                    // device as unencrypted.
                    logger.warn("[UnlockCommand] Failed reading storage encryption status, err=%s", e);
                } catch (InvocationTargetException e) {
                    logger.warn("[UnlockCommand] Failed reading storage encryption status, err=%s", e);
                } catch (IllegalAccessException e) {
                    logger.warn("[UnlockCommand] Failed reading storage encryption status, err=%s", e);
                }
            }

            // Also reached when the device policy service is unavailable.
            return false;

        } else {
            return true;
        }
    }
}
