/*
 * Implements the setfirewallproxystate script command. The first argument is an integer enable
 * flag and the optional second is a container id. execute hands the parsed values to
 * FirewallSettingsProcessor.setEnabledRules and maps its boolean to ok or failed, while a null
 * parse result fails without calling the processor.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

public class FirewallProxyStateCommand extends BaseFirewallProxyScriptCommand {
    public static final String NAME = "setfirewallproxystate";

    private final FirewallSettingsProcessor firewallSettingsProcessor;
    
    @Inject
    public FirewallProxyStateCommand(@NotNull ContainerManager containerManager, @NotNull MessageBus messageBus,
			@NotNull AdminContext adminContext, @NotNull Context context, @NotNull FirewallSettingsProcessor firewallSettingsProcessor, @NotNull Logger logger) {
		super(containerManager, messageBus, adminContext, context, logger);
		this.firewallSettingsProcessor = firewallSettingsProcessor;
    }

	@Override
    public CommandResult execute(String[] arguments) {
        getLogger().debug("[FirewallProxyStateCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));

        CommandResult result;
        ParsedArguments args = parseArguments(arguments);

        if (args == null) {
        	result = CommandResult.failed();
        } else if (firewallSettingsProcessor.setEnabledRules(args.containerId, args.enabled)) {
            getLogger().debug("[FirewallProxyStateCommand][execute] - end - OK");
            result = CommandResult.ok();
        } else {
            getLogger().warn("[FirewallProxyStateCommand][getFirewallManager] Failed looking up firewall manager ..");
            result = CommandResult.failed();
        }
		return result;
    }

	private ParsedArguments parseArguments(String[] arguments) {
		ParsedArguments args = new ParsedArguments();

        // One argument is enough; anything after the second is ignored.
        if (arguments.length < 1) {
            getLogger().warn("[FirewallProxyStateCommand][execute] - not enough arguments to execute command");
            args = null;
        } else {
            try {
            	// Only exactly 1 enables, so "0", "2" or "-1" all disable, while non-numeric text
            	// such as "true" makes the parse fail and return null.
            	args.enabled = (Integer.parseInt(arguments[0]) == 1);
            } catch (NumberFormatException e) {
                getLogger().warn("[FirewallProxyStateCommand][execute] - port argument should be integer");
                return null;
            }
            // Empty container id when only the flag is given.
            args.containerId = "";
            
    		if (arguments.length > 1) {
    			args.containerId = arguments[1];
    		}
        }
		return args;
	}
	
	/**
	 * Plain holder; enabled defaults to false until parsed.
	 */
	private class ParsedArguments {
    	private boolean enabled;
    	private String containerId;
    }
}
