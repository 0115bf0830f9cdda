package net.quaritor.mobicontrol.email;

import android.app.enterprise.Account;
import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.email.exchange.ExchangeManagerException;

import org.jetbrains.annotations.NotNull;

/**
 * Thin wrapper over Samsung's ExchangeAccountPolicy. Every public method first resolves the policy
 * for the given container, so the same account operations serve both device and container scope.
 * The policy is looked up on each call and never kept in a field.
 */
public class SamsungMdmV2ExchangeManager {
    private final ContainerManager containerManager;

    @Inject
    public SamsungMdmV2ExchangeManager(@NotNull final ContainerManager containerManager) {
        this.containerManager = containerManager;
    }

    /**
     * A ContainerManagerException is wrapped in an ExchangeManagerException with the original as
     * cause, so callers handle a single checked exception type. If the lookup fails, no policy
     * method is called.
     */
    protected ExchangeAccountPolicy getExchangeAccountPolicy(Container container) throws ExchangeManagerException {
        try {
            return containerManager.lookupContainerPolicy(container, ExchangeAccountPolicy.class);
        } catch (ContainerManagerException e) {
            throw new ExchangeManagerException("Exchange - Failed to lookup email policy.", e);
        }
    }

    /**
     * This method is used to get the account information using accountId.
     *
     * @param accId
     *            unique id for the account
     * @return Account instance containing account information for this account id.
     */
    public Account getAccountDetails(Container container, long accId) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        // The Account is returned exactly as the policy gives it, with no conversion or check
        // applied here.
        return exchangeAccountPolicy.getAccountDetails(accId);
    }

    /**
     * This method is used to perform the basic parameter initialization.
     *
     * @param user
     *            User name to login to Exchange Server.
     * @param domain
     *            Domain name.
     * @param emailAddress
     *            Email address of the account.
     * @param host
     *            Exchange Server host
     * @param accId
     *            Unique id of the exchange account.
     */
    public long setAccountBaseParameters(final Container container, String user, String domain, String emailAddress, String host, long accId)
            throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        // The long result comes straight from the policy and is passed back unchanged.
        return exchangeAccountPolicy.setAccountBaseParameters(user, domain, emailAddress, host, accId);
    }

    /**
     * This method is used to look up the account id for the given domain, user and host.
     *
     * @param easDomain
     *            Domain of the Exchange Server.
     * @param easUser
     *            User of the account.
     * @param activeSyncHost
     *            Exchange Server host
     */
    public long getAccountId(final Container container, String easDomain, String easUser, String activeSyncHost) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return exchangeAccountPolicy.getAccountId(easDomain, easUser, activeSyncHost);
    }

    /**
     * Adds a new exchange account.
     *
     * @return accountId
     */
    public long createAccount(final Container container, String displayName, String emailAddress, String easUser, String easDomain,
                              int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature,
                              boolean emailNotificationVibrateAlways, boolean emailNotificationVibrateWhenSilent, String serverAddress, boolean useSSL, boolean useTLS,
                              boolean acceptAllCertificates, String serverPassword, String serverPathPrefix) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        // Arguments are positional and several neighbours share a type (String, int, boolean), so
        // swapping two still compiles. Keep this order aligned with addNewAccount's parameter
        // list.
        return exchangeAccountPolicy.addNewAccount(displayName, emailAddress, easUser, easDomain, syncLookback,
                syncInterval, isDefault, senderName, protocolVersion, signature, emailNotificationVibrateAlways,
                emailNotificationVibrateWhenSilent, serverAddress, useSSL, useTLS, acceptAllCertificates, serverPassword, serverPathPrefix);
    }

    /**
     * This method is used to delete a specific account.
     *
     * @param accId
     *            Unique id of the exchange account.
     */
    public boolean deleteAccount(final Container container, long accId) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return exchangeAccountPolicy.deleteAccount(accId);
    }

    /**
     * Sends a broadcast indicating that the set of exchange accounts has changed.
     *
     */
    public void sendAccountsChangedBroadcast(final Container container) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        // Other components only see the account changes made through this policy once this
        // broadcast is sent.
        exchangeAccountPolicy.sendAccountsChangedBroadcast();
    }

    /**
     * Create a builder for building out Email Configuration for additional listed parameters
     */
    public SamsungConfigurationBuilder createConfigurationBuilder(final Container container) throws ExchangeManagerException {
        // The builder keeps the policy resolved here, so a lookup failure surfaces now rather than
        // in each setter. All later setters act on this container's policy.
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return new SamsungConfigurationBuilder(exchangeAccountPolicy);
    }

    /**
     * Non-static inner class, so each builder also holds a reference to its enclosing manager.
     * Each setter applies its change to the policy at once; nothing waits for a final step. A
     * setter does not pass back anything the policy call returns, and only returns the builder for
     * chaining.
     */
    public class SamsungConfigurationBuilder {
        private final ExchangeAccountPolicy exchangeAccountPolicy;

        SamsungConfigurationBuilder(ExchangeAccountPolicy exchangeAccountPolicy) {
            this.exchangeAccountPolicy = exchangeAccountPolicy;
        }

        /**
         * This method is to set SSL parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setSSL(boolean enableSSL, long accId) {
            // Every setter names its account by accId, so one builder can configure several
            // accounts in a single chain.
            exchangeAccountPolicy.setSSL(enableSSL, accId);
            return this;
        }

        /**
         * This method is to set AcceptAllCertificates parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setAcceptAllCertificates(boolean acceptAllCertificates, long accId) {
            exchangeAccountPolicy.setAcceptAllCertificates(acceptAllCertificates, accId);
            return this;
        }

        /**
         * This method is to set AlwaysVibrateOnEmailNotification parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setAlwaysVibrateOnEmailNotification(boolean enable, long accId) {
            exchangeAccountPolicy.setAlwaysVibrateOnEmailNotification(enable, accId);
            return this;
        }

        /**
         * This method is to set SilentVibrateOnEmailNotification parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setSilentVibrateOnEmailNotification(boolean enable, long accId) {
            exchangeAccountPolicy.setSilentVibrateOnEmailNotification(enable, accId);
            return this;
        }

        /**
         * This method is to set Signature parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setSignature(String signature, long accId) {
            exchangeAccountPolicy.setSignature(signature, accId);
            return this;
        }

        /**
         * This method is to set PastDaysToSync parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setPastDaysToSync(int pastDaysToSync, long accId) {
            exchangeAccountPolicy.setPastDaysToSync(pastDaysToSync, accId);
            return this;
        }

        /**
         * This method is to set SyncInterval parameter for a specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setSyncInterval(int syncInterval, long accId) {
            exchangeAccountPolicy.setSyncInterval(syncInterval, accId);
            return this;
        }

        /**
         * This method is to set Sender Name into the specific account.
         *
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setSenderName(String senderName, long accId) {
            exchangeAccountPolicy.setSenderName(senderName, accId);
            return this;
        }

        /**
         * This method is to set Name into the Exchange Account.
         *
         * @param accountName
         *            Name to be set for exchange account.
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setAccountName(String accountName, long accId) {
            exchangeAccountPolicy.setAccountName(accountName, accId);
            return this;
        }

        /**
         * This method is to set Password into the Exchange Account.
         *
         * @param password
         *            Password to be set for exchange account.
         * @param accId
         *            Unique id of the exchange account.
         */
        public SamsungConfigurationBuilder setPassword(String password, long accId) {
            exchangeAccountPolicy.setPassword(password, accId);
            return this;
        }

        /**
         * Ends a chain: unlike the setters it returns nothing. Call it after the setters so the
         * broadcast follows the changes.
         */
        public void sendAccountsChangedBroadcast() {
            exchangeAccountPolicy.sendAccountsChangedBroadcast();
        }
    }
}
