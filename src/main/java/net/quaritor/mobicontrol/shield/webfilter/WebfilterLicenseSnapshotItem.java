/*
 * Snapshot item that reports the web filter license state, read from the web filter license
 * storage. The state is added as an integer under "WebFilterLicenseState", and nothing is added
 * when no state is stored.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.shield.activation.LicenseState;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class WebfilterLicenseSnapshotItem implements SnapshotItem {

    public static final String NAME = "WebFilterLicenseState";

    private final WebFilterLicenseStorage storage;

    @Inject
    public WebfilterLicenseSnapshotItem(WebFilterLicenseStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(KeyValueString items) throws SnapshotItemException {
        Optional<LicenseState> state = storage.getState();
        if (state.isPresent()) {
            items.addInt(NAME, state.get().getValue());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returning true puts this item into partial snapshots.
        return true;
    }
}
