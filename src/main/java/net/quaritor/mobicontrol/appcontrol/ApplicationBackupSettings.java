/*
 * Holds the backup entries parsed from a key-value string whose keys are numbered from 1
 * (packageId1/path1, packageId2/path2 and so on). Parsing stops at the first index whose packageId
 * is missing or empty, so a gap ends the list.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class ApplicationBackupSettings {
    private static final String PACKAGE_ID = "packageId";
    private static final String PATH = "path";
    private List<BackupEntry> applicationList = new ArrayList<>();

    ApplicationBackupSettings(final List<BackupEntry> applicationList) {
        this.applicationList.addAll(applicationList);
    }

    /**
     * Returns a copy, so callers can't change the stored list.
     */
    ImmutableList<BackupEntry> getBackupEntryList() {
        return ImmutableList.copyOf(applicationList);
    }

    public static ApplicationBackupSettings fromKetValueString(final KeyValueString data) {
        final List<BackupEntry> entries = new ArrayList<>();

        int index = 1;
        Optional<BackupEntry> entry;
        // Example: with packageId1, packageId2 and packageId4 present, indices 1 and 2 become
        // entries, index 3 is empty and stops the loop, and packageId4 is never read.
        while ((entry = createBackupEntry(data, index)).isPresent()) {
            entries.add(entry.get());
            index++;
        }
        return new ApplicationBackupSettings(entries);
    }

    private static Optional<BackupEntry> createBackupEntry(final KeyValueString data, final int index) {
        final String packageName = data.getString(PACKAGE_ID + index);
        // The path is optional for an entry; only the package id decides whether the entry exists.
        final String path = StringUtils.removeSingleQuotes(data.getString(PATH + index));
        return TextUtils.isEmpty(packageName) ? Optional.<BackupEntry>absent() : Optional.of(new BackupEntry(packageName, path));
    }
}
