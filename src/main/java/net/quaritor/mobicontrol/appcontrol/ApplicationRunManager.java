package net.quaritor.mobicontrol.appcontrol;

/**
 * Stops running applications.
 */
public interface ApplicationRunManager {
    boolean stopApplication(String packageName);
}
