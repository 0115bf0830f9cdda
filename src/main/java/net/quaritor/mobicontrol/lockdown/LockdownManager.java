/*
 * Package-private contract for the device-side lockdown operations: toggling launchers, system UI
 * and lockdown activities, and starting the home, agent or lockdown activity.
 */
package net.quaritor.mobicontrol.lockdown;

interface LockdownManager {
    boolean isMobiControlDefaultHomeActivity();

    void disableLaunchers() throws LockDownException;

    void enableLaunchers() throws LockDownException;

    void startDefaultHomeActivity();

    void startAgentActivity();

    void startLockdownActivity() throws LockDownException;

    void enableLockdownActivities();

    void disableLockdownActivities();

    void disableSystemUi();

    void enableSystemUi();
}
