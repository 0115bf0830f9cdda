/*
 * Adds removal of a pending Exchange account to the SamsungMdmV21ExchangeManager.
 * removePendingAccount gets the ExchangeAccountPolicy for the given container through the
 * inherited getExchangeAccountPolicy. It then passes the four account fields unchanged to that
 * policy's removePendingAccount.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.email.SamsungMdmV21ExchangeManager;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV4ExchangeManager extends SamsungMdmV21ExchangeManager {

    @Inject
    public SamsungMdmV4ExchangeManager(@NotNull final ContainerManager containerManager) {
        super(containerManager);
    }


    public void removePendingAccount(final Container currentDomain,
                                     final String emailAddress, 
                                     final String userName,
                                     final String domainName,
                                     final String serverAddress)
            throws ExchangeManagerException {
        // The declared ExchangeManagerException is not caught here, so it reaches the caller.
        final ExchangeAccountPolicy policy = getExchangeAccountPolicy(currentDomain);
        policy.removePendingAccount(emailAddress, userName, domainName, serverAddress);
    }

}
