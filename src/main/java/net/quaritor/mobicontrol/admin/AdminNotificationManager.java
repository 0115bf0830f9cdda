package net.quaritor.mobicontrol.admin;

/**
 * Shows the user, and takes back, the request to activate the agent's device administrator.
 */
public interface AdminNotificationManager {
    void addNotification();

    void removeNotification();
}
