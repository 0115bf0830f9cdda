/*
 * Holds the two canned response strings that the simulator hooks hand out. Subclasses fill them in
 * their constructors through the protected setters, often with JSON built by convertToJson.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration;

import java.io.IOException;

import net.quaritor.pocketcontroller.licensing.service.json.ObjectFactory;

public class BaseConfiguration {
    private String registrationResponse;
    private String sendInstallationInstructionsResponse;

    protected void setRegistrationResponse(String response) {
        this.registrationResponse = response;
    }

    protected void setSendInstallationInstructionsResponse(String response) {
        this.sendInstallationInstructionsResponse = response;
    }

    /**
     * Declares IOException so that an override can simulate a transport failure by throwing.
     */
    public String getRegistrationResponse() throws IOException {
        return registrationResponse;
    }

    public String getSendInstallationInstructionsResponse() throws IOException {
        return sendInstallationInstructionsResponse;
    }

    protected String convertToJson(Object response) {
        // The ObjectFactory constructor only stores the logger, so passing null still gives a
        // serializer that works.
        ObjectFactory objectFactory = new ObjectFactory(null);
        String json = objectFactory.serialize(response);
        return json;
    }
}
