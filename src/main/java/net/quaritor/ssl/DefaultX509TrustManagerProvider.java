/*
 * Singleton factory that gives each host its own deployment-server trust manager. The injected
 * checker builder, password provider, dialog manager, dialog listener and logger are shared by
 * every manager it creates; only the host name differs from call to call.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Singleton
public class DefaultX509TrustManagerProvider {

    private final TrustCheckerChainBuilder checkerBuilder;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final TrustDialogManager trustDialogManager;
    private final DsTrustDialogActionListener listener;
    private final Logger logger;

    @Inject
    public DefaultX509TrustManagerProvider(@NotNull TrustCheckerChainBuilder checkerBuilder,
                                           @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
                                           @NotNull TrustDialogManager trustDialogManager,
                                           @NotNull DsTrustDialogActionListener listener,
                                           @NotNull Logger logger) {
        this.checkerBuilder = checkerBuilder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.listener = listener;
        this.logger = logger;
    }

    @NotNull
    public X509TrustManager createForHost(@NotNull String hostName) {
        return new DeploymentServerX509TrustManager(checkerBuilder, keyStorePasswordProvider, trustDialogManager, listener, hostName, logger);
    }
}
