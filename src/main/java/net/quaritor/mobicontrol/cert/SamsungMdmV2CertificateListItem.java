/*
 * Certificate snapshot list item that runs a certificate storage sync after the base class
 * processes each added key-value set; if super.add throws, the sync is skipped.
 */
package net.quaritor.mobicontrol.cert;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SamsungMdmV2CertificateListItem extends CertificateListItem {

    private final CertificateStorageSync storageSync;

    @Inject
    public SamsungMdmV2CertificateListItem(CertificateProcessor certificateProcessor,
                          CertificateStorageSync storageSync, Logger logger) {
        super(certificateProcessor, logger);
        this.storageSync = storageSync;
    }

    @Override
    public void add(KeyValueString items) throws SnapshotItemException {
        super.add(items);
        storageSync.sync();
    }
}
