/*
 * Default simulator configuration: a successful registration with 10 devices allowed and 2 in use,
 * and an expiry set to construction time.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration;

import java.util.Date;

import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationResult;

public class SuccessConfiguration extends BaseConfiguration {

    public SuccessConfiguration() {
        AccountInfo successResponse = new AccountInfo(10, 2, new Date());
        // The null error is written as "Error": null because ObjectFactory serializes nulls.
        RegistrationResult successfulRegistration = new RegistrationResult(successResponse, null);
        String successResponseJson = convertToJson(successfulRegistration);
        setRegistrationResponse(successResponseJson);
        setSendInstallationInstructionsResponse("");
    }
}
