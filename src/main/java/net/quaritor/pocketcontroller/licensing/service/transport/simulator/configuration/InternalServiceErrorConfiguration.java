/*
 * Returns the plain text internalServiceError, not JSON, for both registration and installation
 * instructions requests.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration;

public class InternalServiceErrorConfiguration extends BaseConfiguration {
    public InternalServiceErrorConfiguration() {
        setRegistrationResponse("internalServiceError");
        setSendInstallationInstructionsResponse("internalServiceError");
    }

}
