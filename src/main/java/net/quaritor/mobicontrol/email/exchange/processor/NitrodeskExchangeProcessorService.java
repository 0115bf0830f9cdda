/*
 * Manages Exchange accounts for the Nitrodesk client by sending command strings through the
 * Nitrodesk exchange manager, inside the apply, wipe and rollback steps of the base processor
 * service. An apply first validates the server address. It then acts only when the calculated
 * policy hash is null or differs from the stored one. In that case it fetches the client's current
 * policies, records the TouchDown exchange id, and sends either a set-policies or a full configure
 * command. After that it stores the new hash under "XEAS" and records an account mapping. Wipe and
 * delete both send one wipe command and remove every Nitrodesk mapping. The apply, wipe and delete
 * entry points wrap failures in FeatureProcessorException.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.os.RemoteException;

import com.google.inject.Inject;
import com.garravel.android.aidl.ServiceResponse;

import java.util.List;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskAccount;
import net.quaritor.mobicontrol.email.nitrodesk.NitrodeskCommandHelper;
import net.quaritor.mobicontrol.email.nitrodesk.NitrodeskExchangeManager;
import net.quaritor.mobicontrol.email.nitrodesk.NitrodeskXmlUtils;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

/**
 * Class is responsible for all actions that affect on generic Exchange settings, for Nitrodesk client
 */
public class NitrodeskExchangeProcessorService extends BaseExchangeProcessorService {

    /**
     * Receives the TouchDown exchange id parsed from each policy response.
     */
    private final ExchangeIdStorage exchangeIdStorage;
    /**
     * Holds each account's last applied policy hash under section "XEAS", keyed by account id.
     */
    private final SettingsStorage settingsStorage;
    private final NitrodeskExchangeManager nitrodeskExchangeManager;
    
    private final NitrodeskCommandHelper nitrodeskCommandHelper;

    @Inject
    public NitrodeskExchangeProcessorService(@NotNull ExchangeIdStorage exchangeIdStorage,
                                             @NotNull EmailAccountMappingStorage mappingStorage,@NotNull NitrodeskCommandHelper nitrodeskCommandHelper,
                                             @NotNull SettingsStorage settingsStorage,
                                             @NotNull ExchangeActiveSyncManager easManager,
                                             @NotNull EmailNotificationManager notificationManager,
                                             @NotNull Logger logger,NitrodeskExchangeManager nitrodeskExchangeManager) {
        super(easManager, mappingStorage, notificationManager, logger);
        this.exchangeIdStorage = exchangeIdStorage;
        this.settingsStorage = settingsStorage;
        this.nitrodeskExchangeManager=nitrodeskExchangeManager;
        this.nitrodeskCommandHelper=nitrodeskCommandHelper;
    }

    @Override
    protected EmailType getEmailType() {
		// The startup listener passes this type to read the stored configurations it re-checks.
		return EmailType.NITRODESK;
	}
    
    /**
     * Method is called when config list are empty, print a warning to logs
     */
    @Override
    protected void handleEmptySettings() {
        getLogger().warn("[%s][apply] *** No settings available ***", getClass().getSimpleName());
    }

    /**
     * Applies Nitrodesk configuration only if the stored policy hash differs from the calculated hash.
     *
     * First checks the email account mapping by account ID, applies settings by NitrodeskManager and stores
     * account mapping to storage...
     *
     * @param config the configuration for apply
     *
     * @throws FeatureProcessorException if applying the configuration fails
     */
    @Override
    protected void doApply(final EmailConfiguration config) throws FeatureProcessorException {
        try {
            // The cast sits inside the try. A non-Nitrodesk configuration therefore surfaces as a
            // wrapped FeatureProcessorException, like every other failure here.
            NitrodeskAccount account = (NitrodeskAccount) config;
            // Rejects a bad server address before any command reaches the client.
            assertSettings(account);
            // Without an id, the configuration is still pushed, but no mapping is read or stored.
            boolean mappingSupported = (account.getId() != null);

            getLogger().debug("[%s][apply] stored hash: [%s], calculated hash: [%s]", getClass().getSimpleName(), account.getStoredPolicyHash(),
                    account.getCalculatedPolicyHash());
            // A null calculated hash always forces an update. For example, stored "h1" and
            // calculated "h1" skip the update, while calculated "h2" sends commands.
            if (account.getCalculatedPolicyHash() == null || !account.getCalculatedPolicyHash().equals(account.getStoredPolicyHash())) {
                EmailAccountMapping mapping = null;
                if (mappingSupported) {
                    // The mapping is fetched before the update so an existing one is re-stored
                    // unchanged instead of being rebuilt.
                    mapping = getEmailAccountMappingStorage().getAccountMapping(account.getId());
                }

                getLogger().debug("[%s][apply] Updating configuration", getClass().getSimpleName());
                updateConfiguration(account);

                if (mappingSupported) {
                    if (mapping == null) {
                        // A new mapping uses the account id as both the MobiControl id and the
                        // native id, scoped to the device container.
                        mapping = new EmailAccountMappingBuilder().withMobiControlId(account.getId()).withNativeId(
                                account.getId()).withUserName(account.getUser())
                                .withAccountType(EmailType.NITRODESK).withEmailAddress(account.getEmailAddress()).withContainer(
                                        Container.forDevice()).build();
                    }
                    getEmailAccountMappingStorage().storeOrUpdate(mapping);
                }
            } else {
                getLogger().debug("[%s][apply] Policy hash didn't changed, not applying policies", getClass().getSimpleName());
            }
        } catch (final Exception e) {
            // The catch-all also wraps the IllegalStateException from assertSettings and any
            // ClassCastException from the cast.
            throw new FeatureProcessorException("NitrodeskExchange", e);
        }
    }
    
    

    /**
     * Wipes whole Nitrodesk configuration by sending special command to Nitrodesk client
     *
     */
    @Override
    protected void doWipe(final EmailConfiguration configuration) throws FeatureProcessorException {
        // The configuration argument is ignored, because the wipe clears all Nitrodesk
        // configuration at once.
        try {
            performWipe();
        } catch (NitrodeskExchangeManager.TDNotInstalledException e) {
            throw new FeatureProcessorException("NitrodeskExchange", e);
        } catch (RemoteException e) {
            throw new FeatureProcessorException("NitrodeskExchange", e);
        }
    }

    /**
     * For nitrodesk does nothing.
     *
     * @param configurations
     *         the configurations for rollback
     *
     * @throws FeatureProcessorException never thrown
     */
    @Override
    protected void doRollback(EmailConfiguration  configurations) throws FeatureProcessorException {
    }

    /**
     * Deletes account by performing a wipe of all Nitrodesk configuration.
     *
     * @param nativeId the Composite ID of account for deleting
     * @param emailAddress the email address of account for deleting
     */
    @Override
    public boolean deleteAccountByCompositeId(CompositeNativeEmailAccount nativeId, String emailAddress) throws FeatureProcessorException {
        // Both arguments are ignored. The method returns true only after the wipe command is sent
        // and the mappings are removed; otherwise it throws.
        try {
            performWipe();
            return true;
        } catch (NitrodeskExchangeManager.TDNotInstalledException e) {
            throw new FeatureProcessorException("NitrodeskExchange", e);
        } catch (RemoteException e) {
            throw new FeatureProcessorException("NitrodeskExchange", e);
        }
    }

    /**
     * For nitrodesk does nothing.
     */
    @Override
    protected void notifyAccountCreated(ExchangeAccount settings) {
    }

    /**
     * For nitrodesk does nothing.
     */
    @Override
    protected void notifyAccountUpdated(ExchangeAccount settings) {
    }

    /**
     * For nitrodesk does nothing.
     */
    @Override
    protected void notifyAccountDeleted(ExchangeAccount settings) {
    }

    /**
     * The command is sent before the mappings are deleted. If doCommand throws, all Nitrodesk
     * mappings stay stored.
     */
    public void performWipe() throws NitrodeskExchangeManager.TDNotInstalledException,
            RemoteException {
        getLogger().debug("[%s][performWipe] Wiping configuration", getClass().getSimpleName());
        nitrodeskExchangeManager.doCommand(NitrodeskXmlUtils.getWipeXml());
        getLogger().info("[%s][performWipe] wipe command has been sent", getClass().getSimpleName());

        // Removes every NITRODESK mapping, not just one account's, to match the client-wide wipe.
        final List<EmailAccountMapping> mappings = getEmailAccountMappingStorage().getMappingsForAccountTypes(EmailType.NITRODESK);
        for (final EmailAccountMapping mapping : mappings) {
            getEmailAccountMappingStorage().delete(mapping);
        }
    }

    /**
     * Sends two commands in order: a policy query whose response supplies the exchange id and the
     * current account, then the policy command itself.
     */
    public void updateConfiguration(final NitrodeskAccount settings) throws RemoteException,
            NitrodeskExchangeManager.TDNotInstalledException {
        getLogger().debug("[%s][updateConfiguration] Build request", getClass().getSimpleName());
        final ServiceResponse res=nitrodeskExchangeManager.doCommand(NitrodeskXmlUtils.getGetPoliciesXml());
        String remoteServerResponse=res.getResponseMessage();
        final String exchangeId = NitrodeskCommandHelper.getTouchDownExchangeId(remoteServerResponse);
        getLogger().debug("[%s][updateConfiguration] exchangeId:[%s]", getClass().getSimpleName(), exchangeId);
        // The exchange id is saved before the policy command, so it stays updated even if the
        // later command fails.
        exchangeIdStorage.setTouchdownExchangeId(exchangeId);
        String policyCommand;
        // Sends only the set-policies command when the client already holds this account;
        // otherwise sends a full configure command.
        if (isConfigurationExists(remoteServerResponse, settings)) {
        	policyCommand = nitrodeskCommandHelper.buildSetPoliciesCommand(settings);
        } else {
        	policyCommand = nitrodeskCommandHelper.buildConfigureCommand(settings);
        }        
        nitrodeskExchangeManager.doCommand(policyCommand);
        // The hash is stored only after the policy command returns. A failure therefore keeps the
        // old hash, and the next apply retries.
        updateStoredHash(settings);
    }

    private void updateStoredHash(final BaseExchangeAccount settings) {
        // Writes the calculated hash as a string, under the account id within section "XEAS".
        settingsStorage.setValue(StorageKey.forSectionAndKey("XEAS", settings.getId()),
                StorageValue.fromString(settings.getCalculatedPolicyHash()));
    }

    /**
     * Checks if specified configuration exists
     * 
     * @param remoteResponse the response from Nitrodesk
     * @param settings Nitrodesk configuration 
     * @return true if the response matches the given settings
     */
    private boolean isConfigurationExists(String remoteResponse, NitrodeskAccount settings) {
    	// Parses server, user id, domain and email from the same policy response and lets the
    	// account decide whether they match.
    	return settings.isMatchedWith(NitrodeskCommandHelper.parseServer(remoteResponse), 
    			NitrodeskCommandHelper.parseUserId(remoteResponse), 
    			NitrodeskCommandHelper.parseDomain(remoteResponse), 
    			NitrodeskCommandHelper.parseEmail(remoteResponse));
    }
    

    private void assertSettings(final NitrodeskAccount account) {
        // Uses the inherited pattern check and throws IllegalStateException when the server fails
        // it.
        if (!isExpressionValid(account.getServer(), ADDRESS_PATTERN)) {
            throw new IllegalStateException(String.format("[%s] Invalid server name address. Server [%s]", getClass().getSimpleName(),
                    account.getServer()));
        }
    }
    
	/**
	 * Performs update of touchdown exchange identifier
	 * @throws NitrodeskExchangeManager.TDNotInstalledException 
	 * @throws RemoteException 
	 */
    public void updateTouchdownExchangeIdConfiguration() throws NitrodeskExchangeManager.TDNotInstalledException, RemoteException {
    	// Issues the same policy query as updateConfiguration, but only to refresh the stored
    	// exchange id.
    	final ServiceResponse resp = nitrodeskExchangeManager.doCommand(NitrodeskXmlUtils.getGetPoliciesXml());
    	// A null response logs a warning and returns, leaving the stored exchange id unchanged.
    	if (resp == null) {
    		getLogger().warn( "server response is null");
            return;
    	}
        String message = resp.getResponseMessage();
        final String exchangeId = NitrodeskCommandHelper.getTouchDownExchangeId(message);
        getLogger().debug("[%s][updateTouchdownExchangeIdConfiguration] exchangeId:[%s]", getClass().getSimpleName(), exchangeId);
        exchangeIdStorage.setTouchdownExchangeId(exchangeId);
    }

	

}
