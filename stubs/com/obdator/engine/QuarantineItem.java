package com.obdator.engine;

/**
 * Stand-in for the engine SDK's quarantined application or file (com.obdator, outside code): its
 * copy in the quarantine folder and where it came from.
 */
public class QuarantineItem {
    private final MalwareFoundType malwareFoundType;
    private final String packageName;
    private final String displayName;
    private final String originalFilePath;
    private final String quarantineFilePath;
    private final String malwareName;

    QuarantineItem(final MalwareFoundType malwareFoundType, final String packageName, final String displayName,
                   final String originalFilePath, final String quarantineFilePath, final String malwareName) {
        this.malwareFoundType = malwareFoundType;
        this.packageName = packageName;
        this.displayName = displayName;
        this.originalFilePath = originalFilePath;
        this.quarantineFilePath = quarantineFilePath;
        this.malwareName = malwareName;
    }

    public MalwareFoundType getMalwareFoundType() {
        return malwareFoundType;
    }

    /**
     * Null for a file.
     */
    public String getPackageName() {
        return packageName;
    }

    public String getPackageDisplayName() {
        return displayName;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public String getMalwareName() {
        return malwareName;
    }

    String getQuarantineFilePath() {
        return quarantineFilePath;
    }

    @Override
    public String toString() {
        return malwareFoundType + " " + originalFilePath + ": " + malwareName;
    }
}
