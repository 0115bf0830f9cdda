package com.obdator.engine;

/**
 * Stand-in for the engine SDK's scan callbacks (com.obdator, outside code).
 */
public interface ScannerListener {

    enum ScanProgressEventType {
        UpdatingDefs,
        ScanningInstalledApps,
        ScanningFiles,
        ScanCanceled
    }

    void scanStarting();

    void scanProgressUpdate(ScanProgressEventType progressEventType, int percentComplete, String itemBeingScanned);

    void packageScanned(String packageName, boolean malware, String matchedDefinitionID);

    void fileScanned(String filePath, boolean malware, String matchedDefinitionID);

    void scanComplete(int threatsFound, int appsScanned, int filesScanned);

    boolean defUpdateFailed(Exception e);
}
