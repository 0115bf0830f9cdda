/*
 * Stands in for the real transport and answers requests from canned hooks instead of the network.
 * Each hook is built around one configuration, which decides the response text. request picks the
 * hook whose method name ends the URL. The configuration must exist before the hooks are created,
 * because each hook receives it in its constructor.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.licensing.service.transport.ServiceTransport;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration.BaseConfiguration;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration.SuccessConfiguration;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.hook.RegistrationHook;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.hook.RequestHook;
import net.quaritor.pocketcontroller.licensing.service.transport.simulator.hook.SendInstallationInstructionsHook;

public class ServiceTransportSimulator implements ServiceTransport {

    private List<RequestHook> simulationHooks = new ArrayList<>();
    private Logger logger;

    private BaseConfiguration configuration;

    @Inject
    public ServiceTransportSimulator(Logger logger) {
        this.logger = logger;
        // Runs before createSimulationHooks, so the hooks get the success configuration rather
        // than null.
        initializeConfiguration();
        createSimulationHooks();
    }

    public ServiceTransportSimulator(Logger logger, BaseConfiguration configuration) {
        this.logger = logger;
        this.configuration = configuration;
        createSimulationHooks();
    }

    private void initializeConfiguration() {
        // default configuration
        configuration = new SuccessConfiguration();
    }

    private void createSimulationHooks() {
        simulationHooks.add(new SendInstallationInstructionsHook(configuration));
        simulationHooks.add(new RegistrationHook(configuration));
    }

    @Override
    public String request(String url, String unused) throws IOException {
        String requestResult = null;
        for (RequestHook hook : simulationHooks) {
            // The URL must end with the method name plus a trailing slash. If several hooks match,
            // the last one in the list wins.
            if (url.endsWith(hook.getMethod() + "/")) {
                requestResult = hook.getResult();
            }
        }

        // No hook matched. The fatal log is the only signal, and null is still returned to the
        // caller.
        if (requestResult == null) {
            logger.fatal("Service Transport Simulator - requestResult is null");
        }

        return requestResult;
    }
}
