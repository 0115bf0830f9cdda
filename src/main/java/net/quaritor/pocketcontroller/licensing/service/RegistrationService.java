package net.quaritor.pocketcontroller.licensing.service;

import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.InstallationInstructionsInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationInfo;

/**
 * Interface for PocketController registration service.
 */
public interface RegistrationService
{
    /**
     * Sends installation instructions to provided e-mail address.
     *
     * @param installationInstructionsInfo InstallationInstructionsInfo to send to service.
     * @return Communication result.
     */
    ServiceResponse sendInstallationInstructions(InstallationInstructionsInfo installationInstructionsInfo);

    /**
     * Registers a new user.
     *
     * @param registrationInfo Information of the registering user.
     * @return AccountInfo with result of registration process.
     */
    ServiceResponse<AccountInfo> registerUser(RegistrationInfo registrationInfo);

}
