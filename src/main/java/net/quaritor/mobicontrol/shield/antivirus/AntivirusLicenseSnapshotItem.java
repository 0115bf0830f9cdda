/*
 * Adds the stored antivirus license state code to device snapshots under the name
 * AntivirusLicenseState.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.shield.activation.LicenseState;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class AntivirusLicenseSnapshotItem implements SnapshotItem {
    public static final String NAME = "AntivirusLicenseState";
    private final AntivirusLicenseStorage storage;

    @Inject
    public AntivirusLicenseSnapshotItem(final AntivirusLicenseStorage storage) {
        this.storage = storage;
    }


    @Override
    public void add(KeyValueString items) throws SnapshotItemException {
        // Nothing stored gives NONE and adds 0; an unrecognised stored code leaves the item out
        // entirely.
        final Optional<LicenseState> state = storage.getState();
        if (state.isPresent()) {
            items.addInt(NAME, state.get().getValue());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
