/*
 * Snapshot item that stores the major and minor agent version under the key "Version" as one
 * decimal number, and asks to be included in partial snapshots.
 */
package net.quaritor.mobicontrol.agent.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item holding agent version.
 */
public class AgentVersionItem implements SnapshotItem {
    public static final String NAME = "Version";
    private static final int SHIFT_8_BITS = 8;

    private final AgentVersion version;

    @Inject
    public AgentVersionItem(AgentVersion version) {
        this.version = version;
    }

    @Override
    public void add(KeyValueString items) {
        items.addString(AgentVersionItem.NAME, getVersion());
    }

    private String getVersion() {
        int versionMajor = version.getMajorVersion();
        int versionMinor = version.getMinorVersion();

        // Major is shifted into the bits above the low 8 and OR'd with minor: major 7, minor 2
        // gives 7*256+2 = 1794, stored as "1794". A minor above 255 would overlap the major bits.
        return String.valueOf(versionMajor << SHIFT_8_BITS | versionMinor);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
