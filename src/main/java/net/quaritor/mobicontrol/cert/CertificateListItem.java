/*
 * Adds the device's certificate list to a snapshot. Each certificate from
 * CertificateProcessor.listCertificates becomes one key-value entry whose value is its
 * toSnapshotString form. A SecurityException while listing is logged and leaves the output
 * unchanged.
 */
package net.quaritor.mobicontrol.cert;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class CertificateListItem implements SnapshotItem {
	public static final String NAME = "CERT";

	private final CertificateProcessor certificateProcessor;
	private final Logger logger;

	@Inject
	public CertificateListItem(final CertificateProcessor certificateProcessor, final Logger logger) {
		this.certificateProcessor = certificateProcessor;
		this.logger = logger;
	}

	@Override
	public void add(KeyValueString items) throws SnapshotItemException {
        try {
            certificatesToKeyValueList(certificateProcessor.listCertificates(), items);
        } catch (SecurityException ex) {

            logger.error("[CertificateListItem][add] Cannot get list of certificates. Probably not device admin", ex);
        }
	}

	private void certificatesToKeyValueList(List<CertificateMetadata> certList, KeyValueString output) {
		// Keys are numbered from 1 in list order, giving CERT1, CERT2 and so on.
		int index = 1;
		for (CertificateMetadata cert : certList) {
			output.addString(NAME + index, cert.toSnapshotString());
			index++;
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
