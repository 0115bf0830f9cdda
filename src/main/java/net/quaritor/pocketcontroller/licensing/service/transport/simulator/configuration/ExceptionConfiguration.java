/*
 * Simulates transport failure. Both response getters throw IOException with the public messages
 * below, so callers can match the message text.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration;

import java.io.IOException;

public class ExceptionConfiguration extends BaseConfiguration {

    public static final String registrationRequestExceptionMessage = "Registration - Simulated Exception";
    public static final String sendInstructionsRequestExceptionMessage = "Send Installation Instructions - Simulated Exception";

    public ExceptionConfiguration() {
        // These stored strings are never returned, because both getters are overridden to throw.
        setRegistrationResponse("Throw Exception");
        setSendInstallationInstructionsResponse("Throw Exception");
    }

    @Override
    public String getRegistrationResponse() throws IOException {
        throw new IOException(registrationRequestExceptionMessage);
    }

    @Override
    public String getSendInstallationInstructionsResponse() throws IOException {
        throw new IOException(sendInstructionsRequestExceptionMessage);
    }

}
