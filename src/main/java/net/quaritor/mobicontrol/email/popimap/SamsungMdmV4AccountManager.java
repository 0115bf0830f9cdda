/*
 * Adds removal of a pending mail account to the V3 account manager. The email account policy for
 * the given container comes from the inherited getEmailAccountPolicy.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.email.SamsungMdmV3AccountManager;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV4AccountManager extends SamsungMdmV3AccountManager {

    @Inject
    public SamsungMdmV4AccountManager(@NotNull final ContainerManager containerManager) {
        super(containerManager);
    }

    public void removePendingAccount(final Container container, String emailAddress, String incomingProtocol, String incomingServerAddress)
            throws FeatureProcessorException {

        // The declared FeatureProcessorException can only come from this lookup, since the
        // platform call below cannot throw a project exception.
        EmailAccountPolicy exchangeAccountPolicy = getEmailAccountPolicy(container);

        // The pending account is identified by the email address, the incoming protocol and the
        // incoming server address together.
        exchangeAccountPolicy.removePendingAccount(emailAddress, incomingProtocol, incomingServerAddress);
    }
}
