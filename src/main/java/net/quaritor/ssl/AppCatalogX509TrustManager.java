package net.quaritor.ssl;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * X509TrustManager for app catalog
 */
public class AppCatalogX509TrustManager extends BaseX509TrustManager {

    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public AppCatalogX509TrustManager(
            @NotNull TrustCheckerChainBuilder checkerBuilder,
            @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
            @NotNull TrustDialogManager trustDialogManager,
            @NotNull RootCertificateManager rootCertificateManager,
            @NotNull MessageBus messageBus,
            @NotNull String hostName,
            @NotNull Logger logger) {
        super(checkerBuilder, keyStorePasswordProvider, trustDialogManager, hostName, logger);
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * A new listener per call, sharing this manager's certificate manager, bus and logger.
     */
    @Override
    protected TrustDialogActionListener getPositiveClickListener() {
        return new AppCatalogTrustDialogActionListener(rootCertificateManager, messageBus, logger);
    }

    /**
     * Checks whether user trust can be done. Only gets called from checkServerTrusted() method of super class,
     * when a non-empty chain received from server is not trusted by any checker.
     * @return Whether to enable user trust dialog or not.
     */
    @Override
    protected boolean canDoUserTrust() {
        // Always true, so every untrusted chain may queue a trust dialog for this host.
        return true;
    }

    /**
     * Only the app catalog checker set is consulted; the builder gets the key store password
     * before each check.
     */
    @Override
    protected Collection<DelegatingTrustChecker> getDelegatingTrustCheckers() {
        return getCheckerBuilder().buildAppCatalogCheckers();
    }
}
