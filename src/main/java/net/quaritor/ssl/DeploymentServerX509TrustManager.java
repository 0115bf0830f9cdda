/*
 * Deployment-server flavor of BaseX509TrustManager. It supplies the checker list from
 * TrustCheckerChainBuilder, the dialog listener used for the positive answer, and a rule for when
 * the user may be asked to trust a certificate. That rule consults the internal checkers, which
 * are built afresh on each call.
 */
package net.quaritor.ssl;

import java.util.Collection;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Custom implementation of {@link javax.net.ssl.X509TrustManager} for deployment server communication
 */
public class DeploymentServerX509TrustManager extends BaseX509TrustManager {

    private final DsTrustDialogActionListener listener;

    public DeploymentServerX509TrustManager(@NotNull TrustCheckerChainBuilder checkerBuilder,
                                            @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
                                            @NotNull TrustDialogManager trustDialogManager,
                                            @NotNull DsTrustDialogActionListener listener,
                                            @NotNull String hostName,
                                            @NotNull Logger logger) {
        super(checkerBuilder, keyStorePasswordProvider, trustDialogManager, hostName, logger);
        this.listener = listener;
    }

    @Override
    protected TrustDialogActionListener getPositiveClickListener() {
        return listener;
    }

    /**
     * Builds a new list on each call from the shared builder.
     */
    @Override
    protected Collection<DelegatingTrustChecker> getDelegatingTrustCheckers() {
        return getCheckerBuilder().buildDeploymentServerCheckersList();
    }

    @Override
    protected boolean canDoUserTrust() {
        return !hasTrustedCert();
    }

    private boolean hasTrustedCert() {
        final Collection<DelegatingTrustChecker> checkers = getCheckerBuilder().buildInternalCheckers();
        for (DelegatingTrustChecker checker : checkers) {
            if (checker.hasCerts()) {
                return true;
            }
        }
        return false;
    }
}
