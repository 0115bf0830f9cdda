/*
 * Supplies the simulator's answer for the register-user service method by returning the
 * registration response text that the shared configuration provides.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.hook;

import java.io.IOException;

import net.quaritor.pocketcontroller.licensing.service.RegistrationServiceImpl;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration.BaseConfiguration;

public class RegistrationHook extends RequestHook {

	public RegistrationHook(BaseConfiguration configuration) {
		super(RegistrationServiceImpl.Methods.REGISTER_USER, configuration);
	}

	@Override
	public String getResult() throws IOException {
		return configuration.getRegistrationResponse();
	}

}
