package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.supportinfo.SupportInfoSettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The Class SupportInfoVersion implements SnapshotItem interface override add method to add SupportInfo versions
 */
public class SupportInfoVersion implements SnapshotItem {

    public static final String NAME = "SupportInfo";
    private final SupportInfoSettingsStorage storage;

    /**
     * Instantiates a new snapshot version.
     *
     * @param storage the SupportInfoSettingsStorage
     */
    @Inject
    public SupportInfoVersion(final SupportInfoSettingsStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(final KeyValueString items) {
        // The version may be null or empty; in that case no "SupportInfo" key is added.
        final String version = storage.getSupportVersion();

        if (!TextUtils.isEmpty(version)) {
            items.addString("SupportInfo", version);
        }
    }

    /**
     * Included in partial snapshots.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
