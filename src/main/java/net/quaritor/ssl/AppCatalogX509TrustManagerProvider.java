/*
 * Builds app catalog trust managers on demand. The dependencies are injected once into this
 * singleton, and every createForHost() call combines them with a host name into a new
 * AppCatalogX509TrustManager.
 */
package net.quaritor.ssl;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Creates an instance of {@link AppCatalogX509TrustManager} per host
 */
@Singleton
public class AppCatalogX509TrustManagerProvider {
    private final TrustCheckerChainBuilder builder;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final TrustDialogManager trustDialogManager;
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public AppCatalogX509TrustManagerProvider(
            TrustCheckerChainBuilder builder,
            KeyStorePasswordProvider keyStorePasswordProvider,
            TrustDialogManager trustDialogManager,
            RootCertificateManager rootCertificateManager,
            MessageBus messageBus,
            Logger logger) {
        this.builder = builder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @NotNull
    public X509TrustManager createForHost(@NotNull String hostName) {
        // A fresh manager is made on each call, so the host name it checks against and raises
        // dialogs for belongs to that one manager, while the injected collaborators are shared by
        // all of them.
        return new AppCatalogX509TrustManager(builder, keyStorePasswordProvider, trustDialogManager,
                rootCertificateManager, messageBus, hostName, logger);
    }

}
