/*
 * Returns the one ApplicationBlackListManager it got at construction for any Container it is asked
 * about, so every caller shares that instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyProvider;
import net.quaritor.mobicontrol.container.PolicyProviderException;

public class DefaultApplicationBlackListManagerProvider implements PolicyProvider<ApplicationBlackListManager> {
    private final ApplicationBlackListManager applicationBlackListManager;

    @Inject
    public DefaultApplicationBlackListManagerProvider(final ApplicationBlackListManager applicationBlackListManager) {
        this.applicationBlackListManager = applicationBlackListManager;
    }

    @Override
    public ApplicationBlackListManager get(final Container container) throws PolicyProviderException {
        return applicationBlackListManager;
    }
}
