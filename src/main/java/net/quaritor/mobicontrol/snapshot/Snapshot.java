package net.quaritor.mobicontrol.snapshot;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The device info sent to the server: the snapshot items' values, and the installed packages.
 */
public interface Snapshot {
    /**
     * Writes the values gathered by the last {@link #update()}.
     */
    void serialize(SotiDataBuffer stream) throws IOException;

    void serializeInstalledPackages(SotiDataBuffer stream) throws IOException;

    /**
     * Forgets the values sent before, so the next update holds every item.
     */
    void clear(boolean clearSnapshotId);

    /**
     * Reads every item again.
     */
    void update();

    /**
     * Every item's current value, "not_available" for items that give none.
     */
    KeyValueString getSystemSnapshot();
}
