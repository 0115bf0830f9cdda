package net.quaritor.pocketcontroller.licensing.service;

import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.Error;

/**
 * Callback interface to handle result of Register User operation when it is performed by {@link RegistrationServiceAsyncWrapper}
 */
public interface RegisterUserResponseHandler
{
    /**
     * Handles the result of Register User operation
     *
     * @param result Result of operation.
     * @param accountInfo Account information returned by the service, may be {@code null}.
     */
    void handleRegisterUserResponse(Error result, AccountInfo accountInfo);
}
