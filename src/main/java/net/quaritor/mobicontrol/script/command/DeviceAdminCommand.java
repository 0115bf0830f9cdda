/*
 * Script command "__devadmin <value>". A value of 1 either posts the pending device-admin
 * notification or, if admin is already active, sends a custom message saying so. Any other integer
 * disables device admin. A missing or non-numeric argument gives a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

public class DeviceAdminCommand implements ScriptCommand {
    public static final String NAME = "__devadmin";
    private final DeviceAdministrationManager administrationManager;
    private final DeviceAdminNotificationManager deviceAdminNotificationManager;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    DeviceAdminCommand(
            DeviceAdministrationManager administrationManager,
            DeviceAdminNotificationManager deviceAdminNotificationManager,
            MessageBus messageBus,
            Context context,
            Logger logger) {
        this.administrationManager = administrationManager;
        this.deviceAdminNotificationManager = deviceAdminNotificationManager;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;

        int len = arguments.length;
        if (len < 1) {
            logger.error("privateDeviceAdmin: too few arguments. args count[%d] ", len);
            result = CommandResult.failed();
        } else {
            final int value;
            try {
                // Quotes are removed with StringUtils before parsing, so a quoted number is
                // accepted. Text such as "yes" throws and is caught below.
                value = Integer.parseInt(StringUtils.removeQuotes(arguments[0]));
            } catch (NumberFormatException nfe) {
                logger.error("Invalid parameter format, 0 or 1 expected", nfe);
                // Returns at once, skipping the shared result assignment at the end.
                return CommandResult.failed();
            }
            // Only exactly 1 activates. Every other parsed value, including 0, 2 and -1, falls
            // into the disable branch.
            if (value == 1) {
                if (!administrationManager.isAdminActive()) {
                    deviceAdminNotificationManager.addNotification();
                } else {
                    messageBus.sendMessageSilently(DsMessage
                            .make(context.getString(R.string.str_pending_device_admin_already_activated), McEvent.CUSTOM_MESSAGE));
                }
            } else {
                administrationManager.disableAdmin();
            }

            result = CommandResult.ok();
        }
        return result;
    }
}
