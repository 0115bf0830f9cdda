package com.obdator.engine;

/**
 * Stand-in for the engine SDK's quarantine callbacks (com.obdator, outside code). An application
 * is copied into the quarantine and then left to the delegate to uninstall.
 */
public interface QuarantineDelegate {

    void uninstallApp(String packageName, QuarantineItem app);

    void quarantineComplete(int totalQuarantined);

    boolean quarantineFailure(MalwareFoundItem item, Exception reason);
}
