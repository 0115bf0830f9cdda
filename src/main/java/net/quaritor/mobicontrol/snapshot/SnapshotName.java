package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

/**
 * The Class SnapshotName implements SnapshotItem interface override add method to add deviceName to snapshot.
 */
public class SnapshotName implements SnapshotItem {

    public static final String NAME = "Name";

    private final ConnectionSettings connectionSettings;

    /**
     * Instantiates a new snapshot name.
     *
     * @param connectionSettings connectionSettings
     */
    @Inject
    public SnapshotName(@NotNull final ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void add(final KeyValueString items) {
        // orNull turns an absent device name into null. TextUtils.isEmpty treats null and ""
        // alike, so either way no "Name" key is added.
        String value = connectionSettings.getDeviceName()
                .orNull();
        if (!TextUtils.isEmpty(value)) {
            items.addString("Name", value);
        }
    }

    /**
     * Left out of partial snapshots; the name is sent only with a full snapshot.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
