/*
 * Snapshot item that reports the signature hash of the agent package. That package name is
 * injected under the Agent qualifier and need not be this app's own package. The item is marked
 * for partial snapshots, so BaseSnapshot adds it on every fill rather than only when it changes.
 */
package net.quaritor.mobicontrol.signature.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.Agent;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.signature.SignatureNotFoundException;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class DeviceAgentCertificate implements SnapshotItem {

    public static final String NAME = "DeviceAgentCertificate";

    private final CertificateDetector certificateDetector;
    private final String agentPackageName;
    private final Logger logger;

    @Inject
    public DeviceAgentCertificate(final CertificateDetector certificateDetector, @Agent final String agentPackageName,
                                  final Logger logger) {
        this.certificateDetector = certificateDetector;
        this.agentPackageName = agentPackageName;
        this.logger = logger;
    }

    /**
     * Logs the lookup failure, then rethrows it as SnapshotItemException. BaseSnapshot catches
     * that, so the key is left out of that snapshot instead of aborting it.
     */
    public String getCertHash() throws SnapshotItemException {
        String certHash;
        try {
            certHash = certificateDetector.getSignatureHash(agentPackageName);
        } catch (SignatureNotFoundException e) {
            logger.error("unable to find Signature for snapshot", e);
            throw new SnapshotItemException(e);
        }
        return certHash;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        // The key is NAME, the same constant BaseSnapshotModule binds this item under, so a
        // not_available fallback would use the matching key.
        items.addString(NAME, getCertHash());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
