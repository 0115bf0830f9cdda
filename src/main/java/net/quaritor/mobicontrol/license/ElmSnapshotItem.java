/*
 * Adds one integer entry to a device snapshot, recording whether the application's signature
 * matches the system signature; add writes the value into the KeyValueString it is given.
 */
package net.quaritor.mobicontrol.license;

import javax.inject.Inject;

import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ElmSnapshotItem implements SnapshotItem {
    /**
     * Key under which the status is written; the compatibility module also uses it as the binding
     * key.
     */
    public static final String NAME = "ELM";
    private final ApplicationSignatureDetector applicationSignatureDetector;

    @Inject
    public ElmSnapshotItem(ApplicationSignatureDetector applicationSignatureDetector) {
        this.applicationSignatureDetector = applicationSignatureDetector;
    }

    @Override
    public void add(KeyValueString items) throws SnapshotItemException {

        // Sends 1 if the application matches the system signature, 2 if not
        int elmStatus = 1;
        if (!applicationSignatureDetector.matchesSystemSignature()) {
            elmStatus = 2;
        }

        items.addInt(NAME, elmStatus);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
