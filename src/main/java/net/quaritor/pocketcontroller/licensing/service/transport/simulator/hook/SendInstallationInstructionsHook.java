/*
 * Supplies the simulator's answer for the send-installation-instructions service method by
 * returning the matching response text from the shared configuration, which may raise IOException.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.hook;

import java.io.IOException;

import net.quaritor.pocketcontroller.licensing.service.RegistrationServiceImpl;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration.BaseConfiguration;

public class SendInstallationInstructionsHook extends RequestHook {

	public SendInstallationInstructionsHook(BaseConfiguration configuration) {
		super(RegistrationServiceImpl.Methods.SEND_INSTALLATION_INSTRUCTIONS, configuration);
	}

	@Override
	public String getResult() throws IOException {
		return configuration.getSendInstallationInstructionsResponse();
	}

}
