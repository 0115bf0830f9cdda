package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Certificates in the device's credential storage through the maker's security policy; those that
 * can't be installed yet wait in the pending store.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("certificate")
public class SamsungMdmV2CertificateModule extends GenericCertificateModule {

    @Override
    protected void bindManagers() {
        bind(CredentialStorageManager.class).to(MdmV2CredentialStorageManager.class);
        bind(CertificateMetadataLister.class).to(SamsungDeviceCertMetadata.class);
        bind(SamsungCertificateManager.class).asEagerSingleton();
        bind(CertificateManager.class).to(SamsungCertificateManager.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.INSTALL_CERTIFICATE).to(SamsungInstallCertPendingActionFragment.class);
    }
}
