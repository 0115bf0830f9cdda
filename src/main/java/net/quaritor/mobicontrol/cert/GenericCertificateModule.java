package net.quaritor.mobicontrol.cert;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Certificates: the certimport and certdelete script commands and the agent's certificate
 * inventory. Here each certificate is handed to the platform's key-chain installer screen.
 */
@Id("certificate")
public class GenericCertificateModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(PersistentCertificateMetadataStorage.class).in(Singleton.class);
        bind(CertificateMetadataStorage.class).to(PersistentCertificateMetadataStorage.class);
        bind(CertificateDataStorage.class).to(PersistentCertificateMetadataStorage.class);
        bind(CertificateProcessor.class).asEagerSingleton();
        bindManagers();
        getScriptCommandBinder().addBinding(ImportCertificateCommand.NAME).to(ImportCertificateCommand.class);
        getScriptCommandBinder().addBinding(DeleteCertificateCommand.NAME).to(DeleteCertificateCommand.class);
    }

    protected void bindManagers() {
        bind(CredentialStorageManager.class).to(GenericCredentialStorageManager.class);
        bind(CertificateManager.class).to(GenericCertificateManager.class);
    }
}
