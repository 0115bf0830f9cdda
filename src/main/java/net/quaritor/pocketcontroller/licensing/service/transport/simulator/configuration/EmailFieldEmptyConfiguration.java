/*
 * Simulates a registration rejected for an empty email. There is no account info and the error
 * code is 4, and the serialized JSON writes AccountInfo as null.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration;

import net.quaritor.pocketcontroller.licensing.service.contracts.Error;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationResult;

public class EmailFieldEmptyConfiguration extends BaseConfiguration {

    public EmailFieldEmptyConfiguration() {
        RegistrationResult emptyEmailFieldResult = new RegistrationResult(null,
                new Error(Error.Code.EMPTY_EMAIL, "Empty Email Field Simulation"));
        String emptyEmailFieldResponseJson = convertToJson(emptyEmailFieldResult);
        setRegistrationResponse(emptyEmailFieldResponseJson);
        // Installation instructions get an empty response.
        setSendInstallationInstructionsResponse("");
    }
}
