/*
 * ExchangeActiveSyncManager that touches no account at all. Create, update, device id and e-mail
 * lookup all return the empty string; lookup returns absent and delete returns false.
 */
package net.quaritor.mobicontrol.email.exchange;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;

public class NoneExchangeActiveSyncManager implements ExchangeActiveSyncManager {
    @Override
    public String createNewAccount(ExchangeAccount accountInfo, EmailAccountMapping emailAccountMapping) throws ExchangeManagerException {
        // Returns "" rather than null or the deferred-creation sentinel.
        return "";
    }

    @Override
    public Optional<String> findAccountId(BaseExchangeAccount accountSettings, EmailAccountMapping emailAccountMapping) throws ExchangeManagerException {
        // Absent: no account is ever found.
        return Optional.absent();
    }

    @Override
    public String updateAccount(String accountId, ExchangeAccount easSettings) throws ExchangeManagerException {
        return "";
    }

    @Override
    public boolean deleteAccount(CompositeNativeEmailAccount accountId) throws ExchangeManagerException {
        // False, because nothing is deleted.
        return false;
    }

    @Override
    public String getDeviceId() throws ExchangeManagerException {
        return "";
    }

    @Override
    public String getEmailForAccount(CompositeNativeEmailAccount nativeAccountId) throws ExchangeManagerException {
        // Returns "" rather than null when there is no address.
        return "";
    }
}
