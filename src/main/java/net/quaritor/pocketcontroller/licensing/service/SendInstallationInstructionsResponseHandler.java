package net.quaritor.pocketcontroller.licensing.service;

import net.quaritor.pocketcontroller.licensing.service.contracts.Error;

/**
 * Callback interface to handle result of Send Installation Instructions operation when it is performed by {@link RegistrationServiceAsyncWrapper}
 */
public interface SendInstallationInstructionsResponseHandler
{
    /**
     * Handles the result of Send Installation Instructions operation
     *
     * @param result Result of operation.
     */
    void handleSendInstallationInstructionsResponse(Error result);
}
