package net.quaritor.comm.connectionsettings;

/**
 * Adapter to Storage to keep relations between deployment server storage section and backup
 */
public enum DeploymentServerStorageSection {

    /**
     * Storage section names. Servers read from BACKUP are marked as backups.
     */
    PRIMARY("Connection", false),
    BACKUP("ConnBak", true);

    private final String sectionName;
    private final boolean backup;

    DeploymentServerStorageSection(String sectionName, boolean isBackup) {
        this.sectionName = sectionName;
        backup = isBackup;
    }

    public String getName() {
        return sectionName;
    }

    public boolean isBackup() {
        return backup;
    }
}
