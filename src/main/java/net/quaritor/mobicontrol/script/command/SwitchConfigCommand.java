/*
 * Switches the agent to another MDM and remote-control API at runtime, then restarts the
 * application. Both names are parsed into Mdm and RcApi values first. Only when the current API
 * configuration reports the MDM as compatible does anything change. The switched configuration is
 * then enforced through the configuration manager, followed by the RC API if it is also
 * compatible, and finally the rollback-and-restart. Any parse or compatibility failure returns
 * before anything is changed.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationManager;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class SwitchConfigCommand implements ScriptCommand {
    public static final String NAME = "__switch";

    private final AgentConfiguration agentConfiguration;
    private final AgentConfigurationManager agentConfigurationManager;
    private final Logger logger;

    @Inject
    SwitchConfigCommand(final AgentConfiguration agentConfiguration, final AgentConfigurationManager agentConfigurationManager, final Logger logger) {
        this.agentConfiguration = agentConfiguration;
        this.agentConfigurationManager = agentConfigurationManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        // Exactly two positional names are needed, MDM first and RC API second; extra arguments
        // are ignored.
        if (arguments.length < 2) {
            logger.error("Error! Params required: \nUsage:\n__switch <mdmconfig> <rccongif>");
            result = CommandResult.failed();
        } else {
            final String mdmString = arguments[0];
            final Optional<Mdm> mdm = Mdm.forName(mdmString);

            if (!mdm.isPresent()) {
                this.logger.warn("[%s][execute] - unsupported mdm type: %s!", getClass().getSimpleName(), mdmString);
                result = CommandResult.failed();
            } else {
                final String rcApiString = arguments[1];
                final Optional<RcApi> rcApi = RcApi.forName(rcApiString);
                if (!rcApi.isPresent()) {
                    this.logger.warn("[%s][execute] - unsupported rc type: %s!", getClass().getSimpleName(), rcApiString);
                    result = CommandResult.failed();
                } else {
                    final ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();
                    if (apiConfiguration.hasCompatibleMdm(mdm.get())) {
                        // The configuration returned by switchActiveMdm is what gets enforced; the
                        // RC configuration is read only after this step.
                        agentConfigurationManager.enforceApiConfiguration(apiConfiguration.switchActiveMdm(mdm.get()));

                        final RcConfiguration rcConfiguration = agentConfiguration.getRcConfiguration();
                        // An incompatible Rc is skipped; only a compatible one is enforced
                        if (rcConfiguration.hasCompatibleRc(rcApi.get())) {
                            agentConfigurationManager.enforceRc(rcApi.get());
                        }
                        // Runs after both enforce calls. The command reports OK even when the RC
                        // API was skipped as incompatible, so an OK result does not prove that the
                        // RC switch happened.
                        BaseApplication.rollbackAndRestart();
                        result = CommandResult.ok();
                    } else {

                        this.logger.error("[%s][execute] switch to mdm '%s' is unsupported.", getClass().getSimpleName(), mdmString);
                        // Nothing has been enforced or restarted on this path, so the agent keeps
                        // its current configuration.
                        result = CommandResult.failed();
                    }
                }
            }
        }
        return result;
    }
}
