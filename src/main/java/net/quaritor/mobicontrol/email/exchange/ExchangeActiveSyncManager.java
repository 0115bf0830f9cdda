package net.quaritor.mobicontrol.email.exchange;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;

import org.jetbrains.annotations.Nullable;

/**
 * Declares what an Exchange ActiveSync backend offers: finding an existing account id from an
 * account and an optional mapping, creating and updating accounts from ExchangeAccount settings,
 * reading the device id, resolving the email of a composite native account, and deleting one.
 * Every method reports failure by throwing ExchangeManagerException, so callers handle one checked
 * exception type.
 */
public interface ExchangeActiveSyncManager {

    Optional<String> findAccountId(
            final BaseExchangeAccount account,
            @Nullable final EmailAccountMapping mapping) throws ExchangeManagerException;

    String createNewAccount(
            final ExchangeAccount accountExchange,
            final EmailAccountMapping mapping) throws ExchangeManagerException;

    String updateAccount(
            final String accountId,
            final ExchangeAccount easSettings) throws ExchangeManagerException;

    String getDeviceId() throws ExchangeManagerException;

    String getEmailForAccount(final CompositeNativeEmailAccount account) throws ExchangeManagerException;

    boolean deleteAccount(CompositeNativeEmailAccount accountId) throws ExchangeManagerException;
}
