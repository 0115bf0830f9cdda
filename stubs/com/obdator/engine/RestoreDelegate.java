package com.obdator.engine;

/**
 * Stand-in for the engine SDK's restore callbacks (com.obdator, outside code). A file is copied
 * back; an application is left to the delegate to install from its quarantined copy.
 */
public interface RestoreDelegate {

    void restoreStart();

    void restoreProgressUpdate(MalwareFoundType malwareFoundType, String name, int percentComplete);

    void installApp(String filePath, QuarantineItem app);

    void restoreComplete(int totalInstalled);

    boolean restoreFailure(QuarantineItem item, Exception reason);
}
