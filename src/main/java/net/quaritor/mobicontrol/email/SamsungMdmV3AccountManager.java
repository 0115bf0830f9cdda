/*
 * Adds one call that creates a complete incoming and outgoing email account through Samsung's
 * EmailAccountPolicy inside a given container. The constructor only hands the ContainerManager to
 * the superclass. createAccount gets the policy for the container through the inherited
 * getEmailAccountPolicy, passes all nineteen settings straight on, and returns the long that the
 * policy reports for the new account.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.EmailAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to Samsung EmailAccountPolicy apis.
 */
public class SamsungMdmV3AccountManager extends SamsungMdmV2AccountManager {

    @Inject
    public SamsungMdmV3AccountManager(@NotNull final ContainerManager containerManager) {
        super(containerManager);
    }

    public long createAccount(Container container, String emailAddress, String inComingProtocol, String inComingServerAddress, int inComingServerPort,
                              String inComingServerLogin, String inComingServerPassword, String outGoingProtocol, String outGoingServerAddress,
                              int outGoingServerPort, String outGoingServerLogin, String outGoingServerPassword, boolean outGoingServerUseSSL,
                              boolean outGoingServerUseTLS, boolean outGoingServerAcceptAllCertificates, boolean inComingServerUseSSL,
                              boolean inComingServerUseTLS, boolean inComingServerAcceptAllCertificates, String signature, boolean isNotify) throws FeatureProcessorException {
        EmailAccountPolicy emailAccountPolicy = getEmailAccountPolicy(container);
        // Arguments go on in exactly the parameter order, with the outgoing SSL, TLS and
        // certificate flags before the incoming ones. Many neighbouring parameters share a type,
        // so reordering either list would still compile but would silently swap server settings.
        return emailAccountPolicy.addNewAccount(emailAddress, inComingProtocol, inComingServerAddress, inComingServerPort, inComingServerLogin,
                inComingServerPassword, outGoingProtocol, outGoingServerAddress, outGoingServerPort, outGoingServerLogin,
                outGoingServerPassword, outGoingServerUseSSL, outGoingServerUseTLS, outGoingServerAcceptAllCertificates, inComingServerUseSSL,
                inComingServerUseTLS, inComingServerAcceptAllCertificates, signature, isNotify);
    }
}
