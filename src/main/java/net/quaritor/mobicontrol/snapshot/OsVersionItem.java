/*
 * Adds the Android release string from Build.VERSION.RELEASE under "OSVersion" without an
 * emptiness check or injected dependencies; the item is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.os.Build;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link SnapshotItem} used to store the Android OS version.
 */
public class OsVersionItem implements SnapshotItem {

    public static final String NAME = "OSVersion";


    @Override
    public void add(KeyValueString items) {
        items.addString(NAME, Build.VERSION.RELEASE);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
