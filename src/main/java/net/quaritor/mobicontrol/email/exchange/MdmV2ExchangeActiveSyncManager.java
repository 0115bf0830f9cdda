/*
 * Turns ExchangeAccount settings into calls on the native MDM exchange manager that create, find,
 * update and delete Exchange ActiveSync accounts. createNewAccount first normalizes the settings
 * in place through validateSettings and defers incomplete accounts. For the rest it runs
 * preCreateNewAccount, doCreateAccount and postCreateNewAccount, which subclasses can override.
 * Accounts are handed back to callers as a composite id that joins domain, user, server and e-mail
 * address with '|'. getMdmAccountId turns either that form or a plain numeric id back into the
 * native id. Creation and update send an accounts-changed broadcast for the account's container
 * when they succeed, while deletion sends one whatever its result.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.app.enterprise.Account;
import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.SamsungMdmV2ExchangeManager;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages Exchange ActiveSync accounts through the Samsung MDM v2 exchange manager.
 */

public class MdmV2ExchangeActiveSyncManager implements ExchangeActiveSyncManager {
    /** Samsung MDM constants      */
    protected static final String DEFAULT_PROTO_VERSION = "12.0";
    /**
     * validateSettings substitutes this for any sync period outside 1..5.
     */
    protected static final int DEFAULT_EMAIL_SYNC_PERIOD = 2;
    /**
     * doCreateAccount uses this when the settings carry a sync interval of 0.
     */
    protected static final int DEFAULT_EMAIL_SYNC_INTERVAL = 60;

    /** Holds self class name cached      */
    private final String CLASS_NAME = MdmV2ExchangeActiveSyncManager.class.getSimpleName();

    /**
     * Every native create, lookup, update, delete and broadcast in this class goes through this
     * manager.
     */
    private final SamsungMdmV2ExchangeManager samsungEasManager;
    private final Logger logger;
    /**
     * Exposed to subclasses through getContext.
     */
    private final Context context;

    /**
     * @param samsungEasManager SamsungEasManager instance
     * @param context The context instance
     * @param logger The logger instance
     */
    @Inject
    public MdmV2ExchangeActiveSyncManager(@NotNull final SamsungMdmV2ExchangeManager samsungEasManager, @NotNull final Context context, @NotNull final Logger logger) {
        this.samsungEasManager = samsungEasManager;
        this.logger = logger;
        this.context = context;
    }

    /*
     An account without user or e-mail address, or without both password and certificate issuer, is not created yet;
     "DEFERRED_CREATION" is returned instead.
     */
    @Override
     @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public String createNewAccount(@NotNull final ExchangeAccount easSettings, @NotNull final EmailAccountMapping emailAccountMapping) throws ExchangeManagerException {

        String accountId = null;

        // Normalizes easSettings in place, so the caller's object keeps the corrected sync period,
        // vibrate flags and empty-string defaults even when creation is deferred.
        validateSettings(easSettings);

        // An account is pending when the user or e-mail address is empty, or when both password
        // and certificate issuer are empty; for example, a user, an address and an issuer with no
        // password are enough to create it.
        final boolean pendingAccount = (TextUtils.isEmpty(easSettings.getUser()) || TextUtils.isEmpty(easSettings.getEmailAddress())) || (TextUtils.isEmpty(easSettings.getPassword()) && TextUtils.isEmpty(easSettings
                .getCertificateIssuer()));

        if (pendingAccount) {
            logger.info("[%s][createNewAccount] Pending account id=%s", CLASS_NAME, easSettings.getId());
            // Nothing is created and neither hook runs; this sentinel string takes the place of an
            // account id.
            return "DEFERRED_CREATION";
        }
        // Hook for subclasses; it does nothing in this class.
        preCreateNewAccount(easSettings);
        try {
            accountId = doCreateAccount(easSettings);

        } finally {
            // Runs in finally, so the post hook fires even when doCreateAccount throws or returns
            // null.
            postCreateNewAccount(easSettings);
        }

        // Null when the native create returned a negative id, otherwise the composite id.
        return accountId;
    }

    /**
     * Called just before doCreateAccount, and only for accounts that are not deferred.
     */
    protected void preCreateNewAccount(@NotNull final ExchangeAccount easSettings) {
       //do nothing
    }

    /**
     * Called after doCreateAccount, including when it throws.
     */
    protected void postCreateNewAccount(@NotNull final ExchangeAccount easSettings) {
        //do nothing
    }

    /**
     * Reads every setting and applies defaults, then logs them with the password shown only as
     * "**" or "". It passes them to the native createAccount in the account's container. A
     * non-negative native id triggers the accounts-changed broadcast and yields the composite id
     * rather than the numeric one; a negative id yields null.
     */
    protected String doCreateAccount(@NotNull final ExchangeAccount eas) throws ExchangeManagerException {
        final String displayName = eas.getDisplayName();
        final String emailAddress = eas.getEmailAddress();
        final String user = eas.getUser();
        final String domain = eas.getDomain();
        // Within createNewAccount, validateSettings has already forced the period into 1..5, so
        // the fallback to 6 applies only to direct callers of this method.
        final int syncPeriod = eas.getEmailSyncPeriod() == 0? 6 : eas.getEmailSyncPeriod(); //fall back to 6 when no sync period is set
        // An interval of 0 counts as unset and becomes 60; any other value is passed through.
        final int syncInterval = getIntegerWithDefault(eas.getSyncInterval(), DEFAULT_EMAIL_SYNC_INTERVAL);
        final boolean isDefault = eas.isDefault();
        final String senderName = eas.getSenderName();
        // A null or empty protocol version becomes "12.0".
        final String protoVersion = getString(eas.getProtocolVersion(), DEFAULT_PROTO_VERSION);

        final String signature = eas.getSignature();
        final boolean vibrateAlways = eas.isVibrateAlways();
        final boolean vibrateSilent = eas.isVibrateWhenSilent();
        final String server = eas.getServer();
        // SSL is reported on when either SSL or TLS is requested, so TLS alone sets both flags.
        final boolean useSsl = eas.shouldUseSsl() || eas.shouldUseTls();
        final boolean useTls = eas.shouldUseTls();
        final boolean acceptAllCerts = eas.shouldAcceptAllCertificates();
        final String password = eas.getPassword();

        final String serverPathPrefix = eas.getServerPathPrefix();

        logger.debug(
                "Setting EAS account: {displayName:[%s], emailAddress:[%s], user:[%s], domain:[%s], syncPeriod:[%d]," +
                        "syncInterval:[%d], isDefault:[%b], senderName:[%s], proto:[%s], signature:[%s]," +
                        "vibrateAlways:[%b], vibrateSilent:[%b], server:[%s], ssl:[%b], tls:[%b], acceptAllCerts:[%b]," +
                        "Password:[%s], serverPathPrefix:[%s]",
                displayName, emailAddress, user, domain, syncPeriod,
                syncInterval, isDefault, senderName, protoVersion,
                signature, vibrateAlways, vibrateSilent, server,
                useSsl, useTls, acceptAllCerts, TextUtils.isEmpty(password) ? "" : "**",
                serverPathPrefix
        );

        //call MDM api
        final long id = samsungEasManager
                .createAccount(eas.getContainer(), displayName, emailAddress, user, domain,
                        syncPeriod, syncInterval, isDefault, senderName,
                        protoVersion, signature, vibrateAlways, vibrateSilent,
                        server, useSsl, useTls, acceptAllCerts, password, serverPathPrefix
                );

        String res = null;
        // Any non-negative id, including 0, counts as success here.
        if (id >= 0) {
            samsungEasManager.sendAccountsChangedBroadcast(eas.getContainer());
            logger.debug("[%s][doCreateAccount] EAS account change broadcast with id=%s", CLASS_NAME, id);

            // The result is built from the settings, not from the numeric id; getMdmAccountId
            // later resolves it through a lookup.
            res = createCompositeId(eas);
        }

        return res;
    }

    /**
     * A null domain is written as the literal \NULL\ marker so decomposeAccountId can turn it back
     * into null. For example, domain CORP, user u1, server s1 and address a1 give CORP|u1|s1|a1.
     */
    protected String createCompositeId(@NotNull final ExchangeAccount eas) {
        final String domain = eas.getDomain() == null ? "\\NULL\\" : eas.getDomain();
       return Joiner.on("|").join(domain, eas.getUser(), eas.getServer(), eas.getEmailAddress());
    }

    /**
     * Mutates the settings object. It clamps the sync period and makes the two vibrate flags
     * exclusive, with vibrate-always winning. It also replaces a null path prefix, sender name or
     * signature with an empty string.
     */
    private void validateSettings(@NotNull final ExchangeAccount easSettings) {
        //check sync period - fall back to the default when out of range
        final int syncPeriod = easSettings.getEmailSyncPeriod();
        // For example, 0 or 7 become 2, while 3 stays 3.
        if (syncPeriod < 1
                || syncPeriod > 5) {
            easSettings.setEmailSyncPeriod(DEFAULT_EMAIL_SYNC_PERIOD);
        }

        //check vibrate always and silent
        final boolean vibrateAlways = easSettings.isVibrateAlways();

        final boolean vibrateWhenSilent = easSettings.isVibrateWhenSilent();

        // When both flags are on, vibrate-always is kept and vibrate-when-silent is cleared.
        if (vibrateAlways && vibrateWhenSilent) {
            easSettings.setVibrateWhenSilent(false);
        }

        //disable NULLs
        if (easSettings.getServerPathPrefix() == null) {
            easSettings.setServerPathPrefix("");
        }

        if (easSettings.getSenderName() == null) {
            easSettings.setSenderName("");
        }

        if (easSettings.getSignature() == null) {
            easSettings.setSignature("");
        }

        // A certificate-only account gets an empty password instead of null; a null password with
        // no issuer is left null.
        if (easSettings.getPassword() == null && !TextUtils.isEmpty(easSettings.getCertificateIssuer())) {
            easSettings.setPassword("");
        }
    }

    /**
     * Only 0 means unset; any other value, including a negative one, is kept.
     */
    protected int getIntegerWithDefault(int settingValue, int defaultValue) {
        return settingValue != 0 ? settingValue : defaultValue;
    }

    /**
     * A null or empty value falls back to defaultValue.
     */
    protected String getString(@NotNull final String settingValue, final String defaultValue) {
        return !TextUtils.isEmpty(settingValue) ? settingValue : defaultValue;
    }

    /**
     * Returns absent without a lookup when the user or server is empty. Otherwise it looks up the
     * native id by container, domain, user and server. The result is a decimal string rather than
     * a composite id; getMdmAccountId accepts both forms.
     */
    @Override
    public Optional<String> findAccountId(@NotNull final BaseExchangeAccount accountSettings, @NotNull final EmailAccountMapping emailAccountMapping) throws ExchangeManagerException {
        Optional<String> resultOptional;
        if (TextUtils.isEmpty(accountSettings.getUser()) || TextUtils.isEmpty(accountSettings.getServer())) {
            resultOptional = Optional.absent();
        } else {
            final long accountId = getNativeAccountId(accountSettings);
            // Ids of 0 or below count as not found; for example, -1 gives absent and 42 gives
            // "42".
            resultOptional = accountId <= 0 ? Optional.<String>absent() : Optional.of(String.valueOf(accountId));
            }


        return resultOptional;
    }

    protected long getNativeAccountId(@NotNull final BaseExchangeAccount settings) throws ExchangeManagerException {
        return samsungEasManager.getAccountId(settings.getContainer(), settings.getDomain(), settings.getUser(), settings.getServer());
    }

    /**
     * Resolves a numeric or composite id to the native id and updates that account. On success it
     * returns a fresh composite id built from the new settings, which differs from nativeAccountId
     * if the user, domain, server or address changed. It returns null when the id does not resolve
     * or doUpdate returns a negative value.
     */
    @Override
    public String updateAccount(@NotNull final String nativeAccountId, @NotNull final ExchangeAccount easSettings) throws ExchangeManagerException {
        String result = null;
        final CompositeNativeEmailAccount nativeEmailAccount = CompositeNativeEmailAccount.create(nativeAccountId, easSettings.getContainer());
        final long mdmAccountId = getMdmAccountId(nativeEmailAccount);
        // Short-circuits, so doUpdate is skipped when the id did not resolve.
        if(mdmAccountId != EmailConstants.NATIVE_BAD_ACC_ID && doUpdate(easSettings, mdmAccountId) >= 0) {
            result = createCompositeId(easSettings);
        }
        return result;
    }

    /**
     * An id matching DIGITS_PATTERN is parsed directly with no native call. Any other id is split
     * as a composite and looked up by domain, user and server, so it must carry those fields at
     * their EmailConstants indexes.
     */
    protected long getMdmAccountId(final CompositeNativeEmailAccount accountId) throws ExchangeManagerException {
        long mdmAccountId = EmailConstants.NATIVE_BAD_ACC_ID;
        if (EmailConstants.DIGITS_PATTERN.matcher(accountId.getNativeId()).matches()) {
            mdmAccountId = Long.parseLong(accountId.getNativeId());
        } else {

            String[] params = decomposeAccountId(accountId.getNativeId());
            mdmAccountId = samsungEasManager.getAccountId(accountId.getContainer(), params[EmailConstants.INDEX_DOMAIN], params[EmailConstants.INDEX_USER], params[EmailConstants.INDEX_SERVER]);
        }
        return mdmAccountId;
    }

    /**
     * Reverses createCompositeId: splits on the composite separator and turns the \NULL\ marker in
     * the domain slot back into null. The other slots are returned as split.
     */
    protected static String[] decomposeAccountId(String nativeId) {
        String[] params = EmailConstants.COMPOSITE_ID_SEPARATOR_PATTERN.split(nativeId);
        if (params[EmailConstants.INDEX_DOMAIN].equals("\\NULL\\")){
            params[EmailConstants.INDEX_DOMAIN] = null;
        }
        return params;
    }

    /**
     * Fetches the current details and compares login, address and server with the settings. If all
     * match, the existing id is kept; otherwise setAccountBaseParameters rewrites them and may
     * return a different id. All remaining settings then go through one configuration builder
     * followed by one broadcast. Returns the id used, or -1 when the account is missing or the
     * base update fails.
     */
    protected long doUpdate(@NotNull final ExchangeAccount easSettings, final long accountId) throws ExchangeManagerException {

        long result = 0;

        final Account existingAccount = samsungEasManager.getAccountDetails(easSettings.getContainer(), accountId);
        if (existingAccount == null) {
            logger.debug("[%s][doUpdate] Failed to update EAS account %s", CLASS_NAME, accountId);
            return -1;
        }


        final String existingDomainUser = (TextUtils.isEmpty(existingAccount.mHostAuthRecv.mDomain) ? "" : (existingAccount.mHostAuthRecv.mDomain + "\\")) +
                existingAccount.mHostAuthRecv.mLogin;

        // Built in the same shape from the settings, so the two sides compare as plain strings.
        final String currentDomainUser =  (TextUtils.isEmpty(easSettings.getDomain()) ? "" : (easSettings.getDomain() + "\\")) +
                easSettings.getUser();

        // Any difference in user, domain, address or server forces the base-parameter update.
        final boolean userNameAddressServerMatch = existingDomainUser.equals(currentDomainUser) &&
                existingAccount.mEmailAddress.equals(easSettings.getEmailAddress()) &&
                existingAccount.mHostAuthRecv.mAddress.equals(easSettings.getServer());

        long newAccountId = userNameAddressServerMatch
                ? accountId
                : samsungEasManager.setAccountBaseParameters(easSettings.getContainer(), easSettings.getUser(), easSettings.getDomain(), easSettings.getEmailAddress(), easSettings.getServer(), accountId);

        // Only the bad-id constant counts as failure at this point.
        if (newAccountId == EmailConstants.NATIVE_BAD_ACC_ID) {
            //failed to update
            logger.debug("[%s][doUpdate] Failed to update EAS account %s", CLASS_NAME, accountId);
            result = -1;
        } else {
            // updateAccount does not run validateSettings, so a stored period of 0 reaches this
            // fallback and becomes 6.
            final int syncPeriod = easSettings.getEmailSyncPeriod() == 0? 6 : easSettings.getEmailSyncPeriod(); //fall back to 6 when no sync period is set
            final SamsungMdmV2ExchangeManager.SamsungConfigurationBuilder builder = samsungEasManager
                    .createConfigurationBuilder(easSettings.getContainer())
                    .setSSL(easSettings.shouldUseSsl() || easSettings.shouldUseTls(), newAccountId)
                    .setAcceptAllCertificates(easSettings.shouldAcceptAllCertificates(), newAccountId)
                    .setAlwaysVibrateOnEmailNotification(easSettings.isVibrateAlways(), newAccountId)
                    .setSilentVibrateOnEmailNotification(easSettings.isVibrateWhenSilent(), newAccountId)
                    .setSignature(easSettings.getSignature(), newAccountId)
                    .setPastDaysToSync(syncPeriod, newAccountId)
                    .setSyncInterval(easSettings.getSyncInterval(), newAccountId)
                    .setSenderName(easSettings.getSenderName(), newAccountId)
                    .setAccountName(easSettings.getDisplayName(), newAccountId);
            // A null or empty password leaves the stored one untouched, so an update without a
            // password does not clear it.
            if (!TextUtils.isEmpty(easSettings.getPassword())) {
                builder.setPassword(easSettings.getPassword(), newAccountId);
            }

            // One broadcast after all setters; every setter targets newAccountId, which can differ
            // from the accountId passed in.
            builder.sendAccountsChangedBroadcast();

            logger.debug("[%s][doUpdate] Updated EAS account %s", CLASS_NAME, newAccountId);

            result = newAccountId;
        }

        return result;
    }


    /**
     * Resolves the id, deletes that native account, and broadcasts the change whatever the delete
     * result is.
     */
    @Override
    public boolean deleteAccount(@NotNull final CompositeNativeEmailAccount accountId) throws ExchangeManagerException {
        final long mdmAccountId = getMdmAccountId(accountId);
        boolean result = samsungEasManager.deleteAccount(accountId.getContainer(), mdmAccountId);
        logger.debug("[%s][doDeleteAccount] deleting account %s, result: %s", CLASS_NAME, mdmAccountId, result);
        samsungEasManager.sendAccountsChangedBroadcast(accountId.getContainer());
        return result;
    }

    @Override
    public String getDeviceId() throws ExchangeManagerException {
        // No device id is exposed; the result is always the empty string.
        return "";
    }

    /**
     * Returns null when the id does not resolve to a positive native id or when no details are
     * found; otherwise it returns the stored e-mail address.
     */
    @Override
    @Nullable
    public String getEmailForAccount(@NotNull final CompositeNativeEmailAccount nativeAccountId) throws ExchangeManagerException {
        final long mdmAccountId = getMdmAccountId(nativeAccountId);
        if(mdmAccountId > 0){
            final Account account = samsungEasManager.getAccountDetails(nativeAccountId.getContainer(), mdmAccountId);
            return account != null ? account.mEmailAddress : null;
        }else {
            return null;
        }

    }

    /**
     * Final accessor giving subclasses the injected logger.
     */
    final protected Logger getLogger(){
        return logger;
    }

    final protected Context getContext(){
        return this.context;
    }
}
