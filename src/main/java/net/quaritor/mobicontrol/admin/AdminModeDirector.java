/*
 * Switches the device between admin mode and user mode, keeps the mode flag and the hashed admin
 * password in SettingsStorage, and shows a password or progress dialog through the PASSWORD_DIALOG
 * intent. Most transitions go round the message bus. switchToAdminMode sends feature rollback and
 * enterUserMode sends feature apply; because this class subscribes to that destination, receive
 * then stores the matching flag. A progress dialog opened by either switch is closed when the
 * PROGRESS_COMPLETE message, sent last, comes back to receive. A shutdown receiver registered in
 * the constructor resets the stored flag to user mode.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.lockdown.exceptions.ActivityNotFoundException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Responsible for switching device between admin and user mode.
 * <p/>
 * Subscribes on following messages:
 * <pre>
 * <b>net.quaritor.mobicontrol.service.startup:</b> restores user mode at startup
 * <b>net.quaritor.mobicontrol.feature:rollback:</b> switches to admin mode
 * <b>net.quaritor.mobicontrol.feature:apply:</b> switches to user mode
 * <b>net.quaritor.mobicontrol.agentWipe:</b> wipes admin password
 * <b>net.quaritor.mobicontrol.ADMIN_MODE:start:</b> request to switch to admin mode
 * <b>net.quaritor.mobicontrol.admin.progress.COMPLETE:</b> indicates that switch is complete
 * </pre>
 */
@Subscribe({
        @To("net.quaritor.mobicontrol.feature"),
        @To("net.quaritor.mobicontrol.service.startup"),
        @To("net.quaritor.mobicontrol.agentWipe"),
        @To("net.quaritor.mobicontrol.ADMIN_MODE"),
        @To(AdminModeDirector.PROGRESS_COMPLETE)
})
public class AdminModeDirector implements MessageListener {

    // Extra power-off action, registered for only one manufacturer name in addition to the
    // standard shutdown action.
    private static final String ACTION_QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF";
    // Fallback returned when the password key has no value. isAdminModeConfigured treats a stored
    // value equal to this constant as no password.
    private static final String NO_ADMIN_PASSWORD_SET = "";

    // Public Strings
    public static final String PROGRESS_COMPLETE = "net.quaritor.mobicontrol.admin.progress.COMPLETE";

    // Storage key for the admin password, kept as the string StringUtils.getSha1 produces and
    // compared case-insensitively in isAdminPasswordValid.
    public static final String AUTH_ADMIN_PASSWORD = "Auth.adminpassword";
    // Storage key for the persisted admin mode flag. isAdminMode reads a missing key as false.
    public static final String AUTH_ADMIN_MODE_FLAG = "Admin.adminMode";

    private final SettingsStorage settingsStorage;

    private final MessageBus messageBus;

    private final Logger logger;

    // Used only to queue the activity start that closes the progress dialog.
    private final ExecutionPipeline executionPipeline;

    private final Context context;

    /**
     * Constructor of {@link AdminModeDirector}.
     *
     * @param settingsStorage   connection settings storage instance
     * @param context           - android context
     * @param executionPipeline the execution pipeline
     * @param messageBus        the message bus
     * @param logger            the logger
     */
    @Inject
    public AdminModeDirector(final SettingsStorage settingsStorage, final Context context, final ExecutionPipeline executionPipeline,
                             final MessageBus messageBus, final Logger logger) {
        this.executionPipeline = executionPipeline;
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.messageBus = messageBus;
        this.logger = logger;
        this.context = context;

        // Runs in the constructor, so every instance registers its own shutdown receiver on the
        // given context.
        this.registerShutdownReceiver(logger, context);
    }

    private void registerShutdownReceiver(final Logger logger, final Context context) {
        final BroadcastReceiver shutdownReceiver = new BroadcastReceiverWrapper() {

            @Override
            public void onProcess(final Context context, final Intent intent) {
                // The same receiver object is registered for both actions, so this check accepts
                // either one. It only resets the stored flag and does not send the feature apply
                // message.
                if (intent.getAction().equals(Intent.ACTION_SHUTDOWN) || intent.getAction().equals(ACTION_QUICKBOOT_POWEROFF)) {
                    logger.warn("**** Restoring admin mode to default at shutdown {intent=%s} ****", intent);
                    setAdminMode(false);
                }
            }
        };

        context.registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        final String deviceManufacturer = OsVersion.getManufacturerName().toLowerCase(Locale.ENGLISH);
        if ("htc".equals(deviceManufacturer)) {
            context.registerReceiver(shutdownReceiver, new IntentFilter(ACTION_QUICKBOOT_POWEROFF));
        }
    }

    /**
     * Returns currently set admin password from database.
     *
     * @return admin password
     */
    private String getAdminPasswordFromDb() {
        // Returns the stored value, or NO_ADMIN_PASSWORD_SET when the key holds no string.
        return settingsStorage.getValue(StorageKey.fromString(AUTH_ADMIN_PASSWORD)).getString().or(NO_ADMIN_PASSWORD_SET);
    }

    /**
     * Shows progress dialog with the specified message.
     *
     * @param messageId message id
     */
    private void startProgressDialog(final int messageId) {
        final Intent intent = new Intent("net.quaritor.mobicontrol.admin.PASSWORD_DIALOG");
        intent.putExtra("dialog_type", 2);
        // progress_message carries the string resource id passed in, for example
        // R.string.entering_admin_mode.
        intent.putExtra("progress_message", messageId);
        // NEW_TASK is needed because the Context used to start the activity is not necessarily an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Close the dialog.
     */
    private void closeProgressDialog() {
        final Intent intent = new Intent("net.quaritor.mobicontrol.admin.PASSWORD_DIALOG");
        intent.putExtra("dialog_type", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the open path, the close is queued as an execution pipeline task instead of
        // starting the activity directly. ActivityNotFoundException is the task's declared failure
        // type.
        executionPipeline.submit(new SimpleTask<Object, ActivityNotFoundException>() {
            @Override
            protected void executeInternal() throws ActivityNotFoundException {
                context.startActivity(intent);
            }
        });
    }

    /**
     * Executes admin mode switching process.
     */
    private synchronized void switchToAdminMode() {
        // The dialog opens before any message is sent, so the later PROGRESS_COMPLETE has a dialog
        // to close.
        startProgressDialog(R.string.entering_admin_mode);

        // This message comes back to receive, whose rollback branch stores the admin mode flag as
        // true.
        messageBus.sendMessageAsync(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature",
                "rollback"), Senders.continueOnFailure());

        messageBus
                .sendMessageAsync(DsMessage.make(context.getString(R.string.msg_device_in_admin_mode), McEvent.CUSTOM_MESSAGE,
                        LogLevel.INFO));
        // following message will cause dialog to be closed, so it should be sent last
        messageBus.sendMessageAsync(Message.forDestination(PROGRESS_COMPLETE));
    }

    /**
     * Shows the admin password dialog.
     */
    public void attemptAdminMode() {
        // Only opens the password dialog. Nothing here checks a password or changes the mode.
        final Intent intent = new Intent("net.quaritor.mobicontrol.admin.PASSWORD_DIALOG");
        intent.putExtra("dialog_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Enters user mode without showing progress screen.
     */
    public void enterUserMode() {
        // Used at service startup and by DefaultDeviceAdminHelper on admin activation, where no
        // progress screen is shown.
        enterUserMode(false);
    }

    /**
     * Enters user mode.
     *
     * @param showUi show progress screen with the reason why mode is changing
     */
    public synchronized void enterUserMode(final boolean showUi) {
        // The apply message comes back to receive, which stores the admin mode flag as false.
        messageBus.sendMessageAsync(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature",
                "apply"), Senders.continueOnFailure());

        messageBus.sendMessageAsync(DsMessage.make(context.getString(R.string.msg_device_in_user_mode), McEvent.CUSTOM_MESSAGE));

        // Without UI no PROGRESS_COMPLETE is sent, so nothing asks to close a dialog that was
        // never opened.
        if (showUi) {
            startProgressDialog(R.string.entering_user_mode);
            // following message will cause dialog to be closed, so it should be sent last
            messageBus.sendMessageAsync(Message.forDestination(PROGRESS_COMPLETE));
        }
    }

    /**
     * Validates the admin password.
     *
     * @param password input password to be validated against the admin password in database.
     * @return true, if password is valid (same as in database), false - otherwise.
     */
    public boolean isAdminPasswordValid(final String password) {
        // The input is hashed the same way as the stored value before the two are compared. Both
        // checked exceptions mean hashing cannot work on this device at all, so they are rethrown
        // unchecked rather than reported as a wrong password.
        try {
            final String correctPassword = getAdminPasswordFromDb();
            final String encodedPassword = StringUtils.getSha1(password);

            return correctPassword.equalsIgnoreCase(encodedPassword);
        } catch (final NoSuchAlgorithmException e) {
            logger.error("SHA1 not supported on this device");
            throw new IllegalStateException(e);
        } catch (final UnsupportedEncodingException e) {
            logger.error("SHA1 not supported due to Encoding Error.");
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets admin mode flag in storage to the specified value.
     *
     * @param adminModeEnabled new value for admin mode flag in storage
     */
    public void setAdminMode(final boolean adminModeEnabled) {
        settingsStorage.setValue(StorageKey.fromString(AUTH_ADMIN_MODE_FLAG), StorageValue.fromBoolean(adminModeEnabled));
        // The logged value is read back from storage through isAdminMode instead of being taken
        // from the argument, so the log shows what storage now returns.
        logger.warn("[%s][setAdminMode] Admin mode flag = %s", this.getClass().getSimpleName(), isAdminMode());
    }

    /**
     * Returns current admin mode from storage.
     *
     * @return admin mode flag
     */
    public boolean isAdminMode() {
        // A missing key means user mode.
        return settingsStorage.getValue(StorageKey.fromString(AUTH_ADMIN_MODE_FLAG)).getBoolean().or(false);
    }

    /**
     * Indicates if admin mode is configured, e.g. admin password is set.
     *
     * @return true if admin mode is configured, false - otherwise.
     */
    public boolean isAdminModeConfigured() {
        final String adminPassword = settingsStorage.getValue(StorageKey.fromString(AUTH_ADMIN_PASSWORD)).getString().or(NO_ADMIN_PASSWORD_SET);
        // Any stored password other than the fallback counts as configured. An agent wipe deletes
        // the key, which makes this false again.
        return !NO_ADMIN_PASSWORD_SET.equals(adminPassword);
    }

    @Override
    public void receive(final Message msg) {
        // Actions are checked before destinations, so a rollback or apply action on any subscribed
        // destination updates the flag.
        if ("rollback".equals(msg.getAction())) {
            setAdminMode(true);
        } else if ("apply".equals(msg.getAction())) {
            setAdminMode(false);
        } else if ("net.quaritor.mobicontrol.service.startup".equals(msg.getDestination())) {
            // At service startup the device is forced back into user mode. The flag is then stored
            // by the apply branch above once the message comes back.
            enterUserMode();
        } else if ("net.quaritor.mobicontrol.agentWipe".equals(msg.getDestination())) {
            // clear admin password
            settingsStorage.deleteKey(StorageKey.fromString(AUTH_ADMIN_PASSWORD));

            // clear admin mode flag
            settingsStorage.deleteKey(StorageKey.fromString(AUTH_ADMIN_MODE_FLAG));
        } else if (msg.isSameDestinationAndAction("net.quaritor.mobicontrol.ADMIN_MODE", "start")) {
            // Runs the whole admin switch: progress dialog, feature rollback, server notice, then
            // PROGRESS_COMPLETE.
            switchToAdminMode();
        } else if (msg.isSameDestination(PROGRESS_COMPLETE)) {
            // Reached when the last message of a switch comes back, after the switch's earlier
            // async messages were queued.
            closeProgressDialog();
        }
    }

}
