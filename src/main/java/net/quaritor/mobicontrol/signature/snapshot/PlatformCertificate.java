/*
 * Snapshot item reporting the signature hash of the platform package named android. It is sent
 * with every snapshot because it is marked for partial snapshots. One instance is shared as a
 * Guice singleton; it holds no state beyond the detector.
 */
package net.quaritor.mobicontrol.signature.snapshot;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.signature.SignatureNotFoundException;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

@Singleton
public class PlatformCertificate implements SnapshotItem {

    public static final String NAME = "PlatformCertificate";

    private final CertificateDetector certificateDetector;

    @Inject
    public PlatformCertificate(final CertificateDetector certificateDetector) {
        this.certificateDetector = certificateDetector;
    }

    public String getCertHash() throws SnapshotItemException {
        String signatureHash;
        try {
            signatureHash = certificateDetector.getSignatureHash("android");
        } catch (SignatureNotFoundException e) {
            // Unlike DeviceAgentCertificate, nothing is logged here; the catch in BaseSnapshot
            // does the logging.
            throw new SnapshotItemException("Unable to find platform signature on device", e);
        }
        return signatureHash;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        // Nothing is written on failure, because getCertHash throws before addString runs.
        items.addString(NAME, getCertHash());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
