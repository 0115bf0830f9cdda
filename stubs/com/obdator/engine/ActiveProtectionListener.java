package com.obdator.engine;

/**
 * Stand-in for the engine SDK's shield callbacks (com.obdator, outside code).
 */
public interface ActiveProtectionListener {

    void installShieldDetection(String packageName, String displayName, String matchedDefinitionID);

    void executionShieldDetection(String packageName, String displayName, String matchedDefinitionID);

    void fileSystemShieldDetection(MalwareFoundItemFile[] malwareFoundItemFiles);

    void installShieldScanningPackage(String packageName, String displayName);

    void installShieldScanComplete(String packageName, String displayName);

    void fileSystemShieldScanningMemoryCard(String path);

    void fileSystemShieldScanningMemoryCardComplete(String path);

    void dialerShieldDetection(String number);

    void unknownSourcesShieldSettingChanged(boolean safe);

    void usbDebugShieldSettingChanged(boolean safe);
}
