/*
 * Turns system admin events, forwarded by DeviceAdmin, into bus messages and mode changes. On
 * activation it announces onEnabled, which makes DeviceAdminNotificationManager remove its pending
 * action, then returns the device to user mode and requests a device info send. On deactivation it
 * adds the pending action only when the agent has a connection configuration. A disable request
 * sends the same feature rollback that switches AdminModeDirector's stored flag to admin mode.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of {@link DeviceAdminHelper}.
 */
public final class DefaultDeviceAdminHelper implements DeviceAdminHelper {

    private final MessageBus messageBus;
    private final AdminModeDirector adminModeDirector;
    private final AdminNotificationManager notificationManager;
    private final AgentManager agentManager;

    /**
     * Initializes the instance of {@link DefaultDeviceAdminHelper}.
     *
     * @param messageBus Instance of {@link MessageBus}.
     * @param adminModeDirector Instance of {@link AdminModeDirector} that will be employed
     * during responding to admin activation event.
     * @param adminNotificationManager Instance of {@link AdminNotificationManager} responsible for displaying
     * admin notification when administration is disabled by user.
     * @param agentManager Instance of {@link AgentManager}.
     */
    @Inject
    public DefaultDeviceAdminHelper(@NotNull final MessageBus messageBus,
                                    @NotNull final AdminModeDirector adminModeDirector,
                                    @NotNull final AdminNotificationManager adminNotificationManager,
                                    @NotNull final AgentManager agentManager) {
        this.messageBus = messageBus;
        this.adminModeDirector = adminModeDirector;
        this.notificationManager = adminNotificationManager;
        this.agentManager = agentManager;
    }

    @Override
    public void handleAdminActivation() {
        // Sent before enterUserMode, so the notification removal is queued ahead of the mode
        // change and the device info request.
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.admin.onEnabled");
        adminModeDirector.enterUserMode();
        messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

    @Override
    public void handleAdminDeactivation() {
        // Without a connection configuration, losing admin rights shows nothing and reports
        // nothing.
        if (this.agentManager.hasConnectionConfiguration()) {
            this.notificationManager.addNotification();
            messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
        }
    }

    @Override
    public void handleAdminDisableRequested() {
        // The rollback comes back to AdminModeDirector.receive, which stores the admin mode flag
        // as true.
        messageBus.sendMessageSilently(
                Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"),
                Senders.continueOnFailure());
    }

    @Override
    public void handleAdminPasswordChanged() {
        // Called from DeviceAdmin's debounced handler, so a burst of password changes yields one
        // message.
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET");
    }
}
