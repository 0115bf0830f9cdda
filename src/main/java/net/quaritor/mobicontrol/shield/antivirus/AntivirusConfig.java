package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The antivirus policy: which shields run, what is done with infected applications and files,
 * the white lists and the quarantine folder.
 */
public class AntivirusConfig {
    private final boolean applicationsMonitoringEnabled;
    private final boolean filesMonitoringEnabled;
    private final boolean quarantineInfectedApplication;
    private final boolean quarantineInfectedFile;
    private final boolean deleteInfectedApplication;
    private final boolean deleteInfectedFile;
    private final List<MalwareApplication> applicationsWhitelist;
    private final List<MalwareFile> filesWhitelist;
    private final String quarantineLocation;

    public AntivirusConfig(final boolean applicationsMonitoringEnabled, final boolean filesMonitoringEnabled,
                           final boolean quarantineInfectedApplication, final boolean quarantineInfectedFile,
                           final boolean deleteInfectedApplication, final boolean deleteInfectedFile,
                           @NotNull final List<MalwareApplication> applicationsWhitelist,
                           @NotNull final List<MalwareFile> filesWhitelist,
                           @Nullable final String quarantineLocation) {
        this.applicationsMonitoringEnabled = applicationsMonitoringEnabled;
        this.filesMonitoringEnabled = filesMonitoringEnabled;
        this.quarantineInfectedApplication = quarantineInfectedApplication;
        this.quarantineInfectedFile = quarantineInfectedFile;
        this.deleteInfectedApplication = deleteInfectedApplication;
        this.deleteInfectedFile = deleteInfectedFile;
        this.applicationsWhitelist = Collections.unmodifiableList(applicationsWhitelist);
        this.filesWhitelist = Collections.unmodifiableList(filesWhitelist);
        this.quarantineLocation = quarantineLocation;
    }

    /**
     * Everything off, nothing white listed and no quarantine folder.
     */
    public static AntivirusConfig empty() {
        return new AntivirusConfig(false, false, false, false, false, false,
                Collections.<MalwareApplication>emptyList(), Collections.<MalwareFile>emptyList(), null);
    }

    public boolean isApplicationsMonitoringEnabled() {
        return applicationsMonitoringEnabled;
    }

    public boolean isFilesMonitoringEnabled() {
        return filesMonitoringEnabled;
    }

    public boolean isQuarantineInfectedApplication() {
        return quarantineInfectedApplication;
    }

    public boolean isQuarantineInfectedFile() {
        return quarantineInfectedFile;
    }

    public boolean isDeleteInfectedApplication() {
        return deleteInfectedApplication;
    }

    public boolean isDeleteInfectedFile() {
        return deleteInfectedFile;
    }

    public List<MalwareApplication> getApplicationsWhitelist() {
        return applicationsWhitelist;
    }

    public List<MalwareFile> getFilesWhitelist() {
        return filesWhitelist;
    }

    @Nullable
    public String getQuarantineLocation() {
        return quarantineLocation;
    }

    /**
     * A config without a quarantine folder keeps the current one.
     */
    public boolean isQuarantineLocationChanged(@Nullable final String oldLocation) {
        return quarantineLocation != null && !quarantineLocation.equals(oldLocation);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("applicationsMonitoring", applicationsMonitoringEnabled)
                .add("filesMonitoring", filesMonitoringEnabled)
                .add("quarantineApplication", quarantineInfectedApplication)
                .add("quarantineFile", quarantineInfectedFile)
                .add("deleteApplication", deleteInfectedApplication)
                .add("deleteFile", deleteInfectedFile)
                .add("applicationsWhitelist", applicationsWhitelist)
                .add("filesWhitelist", filesWhitelist)
                .add("quarantineLocation", quarantineLocation)
                .toString();
    }
}
