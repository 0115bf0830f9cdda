/*
 * Wraps the platform EmailAccountPolicy for email accounts with separate incoming and outgoing
 * servers inside a chosen container. Each outer operation looks up the container's policy through
 * ContainerManager and forwards to it: finding, adding or deleting an account, or opening a
 * SamsungConfigurationBuilder. The builder applies per-account settings to the one policy it was
 * given and can end with a broadcast that accounts changed.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.EmailAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung MDM v2.x impl class for account manager.
 * Use this class only for Samsung MDM v2.x
 */
public class SamsungMdmV2AccountManager {
    private final ContainerManager containerManager;

    @Inject
    public SamsungMdmV2AccountManager(@NotNull ContainerManager containerManager) {
        this.containerManager = containerManager;
    }

    /**
     * A lookup failure is rethrown as a FeatureProcessorException tagged "ImapPop3", with the
     * original cause attached. This means each public outer method reports only that checked
     * exception.
     */
    protected EmailAccountPolicy getEmailAccountPolicy(Container container) throws FeatureProcessorException {
        try {
            return containerManager.lookupContainerPolicy(container,EmailAccountPolicy.class);
        } catch (ContainerManagerException e) {
            throw new FeatureProcessorException("ImapPop3", "Failed to lookup email policy.", e);
        }
    }

    public long getAccountId(Container container, String emailId, String serverAddress, String protocol) throws FeatureProcessorException {
        EmailAccountPolicy emailAccountPolicy = getEmailAccountPolicy(container);
        // The policy's result is passed back as is, with no check on its value.
        return emailAccountPolicy.getAccountId(emailId, serverAddress, protocol);
    }

    public long createAccount(final Container container,
                              final String emailAddress,
                              final String inComingProtocol,
                              final String inComingServerAddress,
                              final int inComingServerPort,
                              final String inComingServerLogin,
                              final String inComingServerPassword,
                              final String outGoingProtocol,
                              final String outGoingServerAddress,
                              final int outGoingServerPort,
                              final String outGoingServerLogin,
                              final String outGoingServerPassword
    ) throws FeatureProcessorException {
        EmailAccountPolicy emailAccountPolicy = getEmailAccountPolicy(container);
        // The incoming and outgoing groups have the same types in matching positions (protocol,
        // address, port, login, password), so the order must be kept. Swapping the two groups
        // still compiles.
        return emailAccountPolicy.addNewAccount(
                emailAddress,
                inComingProtocol,
                inComingServerAddress,
                inComingServerPort,
                inComingServerLogin,
                inComingServerPassword,
                outGoingProtocol,
                outGoingServerAddress,
                outGoingServerPort,
                outGoingServerLogin,
                outGoingServerPassword);
    }

    public boolean deleteAccount(Container container, long accountId) throws FeatureProcessorException {
        EmailAccountPolicy emailAccountPolicy = getEmailAccountPolicy(container);
        return emailAccountPolicy.deleteAccount(accountId);
    }

    public SamsungConfigurationBuilder createConfigurationBuilder(Container container) throws FeatureProcessorException{
        // The policy is looked up once here and kept by the builder, so every chained setter acts
        // on this same policy object.
        EmailAccountPolicy emailAccountPolicy = getEmailAccountPolicy(container);
        return new SamsungConfigurationBuilder(emailAccountPolicy);
    }


    /**
     * A non-static inner class, so each builder also holds a reference to the manager that made
     * it. Its constructor is package-private, which leaves createConfigurationBuilder as the way
     * to get one from outside the package.
     */
    public class SamsungConfigurationBuilder {
        private final EmailAccountPolicy emailAccountPolicy;

        SamsungConfigurationBuilder(EmailAccountPolicy emailAccountPolicy) {
            this.emailAccountPolicy = emailAccountPolicy;
        }

        public SamsungConfigurationBuilder setSyncInterval(int syncInterval, long accId) {
            // Like each setter here, it forwards to the policy for the given account id and
            // returns this for chaining; any value the policy call returns is dropped.
            emailAccountPolicy.setSyncInterval(syncInterval, accId);
            return this;
        }

        public SamsungConfigurationBuilder setAlwaysVibrateOnEmailNotification(boolean enable, long accId) {
            emailAccountPolicy.setAlwaysVibrateOnEmailNotification(enable, accId);
            return this;
        }

        public SamsungConfigurationBuilder setSilentVibrateOnEmailNotification(boolean enable, long accId) {
            emailAccountPolicy.setSilentVibrateOnEmailNotification(enable, accId);
            return this;
        }

        public SamsungConfigurationBuilder setSignature(String signature, long accId) {
            emailAccountPolicy.setSignature(signature, accId);
            return this;
        }

        public SamsungConfigurationBuilder setInComingServerAcceptAllCertificates(boolean acceptAllCertificates, long accId) {
            emailAccountPolicy.setInComingServerAcceptAllCertificates(acceptAllCertificates, accId);
            return this;
        }

        public SamsungConfigurationBuilder setInComingServerSSL(boolean enableSSL, long accId) {
            emailAccountPolicy.setInComingServerSSL(enableSSL, accId);
            return this;
        }

        public SamsungConfigurationBuilder setInComingServerPathPrefix(String pathPrefix, long accId) {
            emailAccountPolicy.setInComingServerPathPrefix(pathPrefix, accId);
            return this;
        }

        public SamsungConfigurationBuilder setOutGoingServerAcceptAllCertificates(boolean acceptAllCertificates, long accId) {
            emailAccountPolicy.setOutGoingServerAcceptAllCertificates(acceptAllCertificates, accId);
            return this;
        }

        public SamsungConfigurationBuilder setOutGoingServerSSL(boolean enableSSL, long accId) {
            emailAccountPolicy.setOutGoingServerSSL(enableSSL, accId);
            return this;
        }

        public SamsungConfigurationBuilder setOutGoingServerPathPrefix(String pathPrefix, long accId) {
            emailAccountPolicy.setOutGoingServerPathPrefix(pathPrefix, accId);
            return this;
        }

        /**
         * Returns nothing, so it can only end a chain. It takes no account id.
         */
        public void sendAccountsChangedBroadcast() {
            emailAccountPolicy.sendAccountsChangedBroadcast();
        }
    }
}
