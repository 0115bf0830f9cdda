/*
 * Snapshot item that records the agent build number as a decimal string under the key "Build".
 * Returning true from isNeededForPartialSnapshot puts it in partial snapshots too.
 */
package net.quaritor.mobicontrol.agent.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item holding agent build number.
 */
public class BuildNumberItem implements SnapshotItem {

    public static final String NAME = "Build";

    private final AgentVersion version;

    @Inject
    public BuildNumberItem(AgentVersion version) {
        this.version = version;
    }

    @Override
    public void add(KeyValueString items) {
        items.addString(NAME, String.valueOf(version.getBuildNumber()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
