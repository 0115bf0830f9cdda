/*
 * Forwards add, delete and list requests to the injected CertificateManager unchanged. It also
 * subscribes to the agent-wipe message bus topic, where it removes the managed certificates and
 * then clears CertificateDataStorage.
 */
package net.quaritor.mobicontrol.cert;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class CertificateProcessor {

    private final CertificateManager certificateManager;
    private final CertificateDataStorage certificateDataStorage;

    @Inject
    public CertificateProcessor(@NotNull final CertificateManager certificateManager, @NotNull final CertificateDataStorage certificateDataStorage) {
        this.certificateManager = certificateManager;
        this.certificateDataStorage = certificateDataStorage;
    }

    public boolean addCertificate(String fileName, byte[] data, String certificateType, String password, String installType) {

        return certificateManager.addCertificate(fileName, data, certificateType, password, installType);
    }

    public boolean deleteCertificate(String issuerCN, String serialNumber) {

        return certificateManager.deleteCertificate(issuerCN, serialNumber);
    }

    public List<CertificateMetadata> listCertificates() {

        return certificateManager.listCertificates();
    }


    /**
     * Only certificates with Origin.MANAGED are deleted, and the full issuer DN is passed as the
     * issuerCN argument. Delete results are ignored, so one failure does not stop the loop, and
     * the data storage is cleared only after every deletion has been attempted.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {

        List<CertificateMetadata> metadataList = certificateManager.listCertificates();

        for (CertificateMetadata certificateMetadata : metadataList) {
            if (certificateMetadata.getOrigin() == Origin.MANAGED) {

                certificateManager.deleteCertificate(certificateMetadata.getIssuerDN(), certificateMetadata.getSerialNumber());
            }
        }
        certificateDataStorage.clear();
    }

}
