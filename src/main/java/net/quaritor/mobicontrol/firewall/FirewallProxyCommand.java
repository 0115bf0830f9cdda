/*
 * Implements the setfirewallproxy script command. execute parses the positional arguments (host,
 * port, optional container) and asks FirewallSettingsProcessor to configure the proxy, turning its
 * boolean into an ok or failed result. Every parse problem is logged and yields null, and execute
 * then fails without calling the processor.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

public class FirewallProxyCommand extends BaseFirewallProxyScriptCommand {
    public static final String NAME = "setfirewallproxy";
    /**
     * Positions in the argument array: host first, port second, container third and optional.
     */
    public static final int HOST = 0;
    public static final int PORT = 1;
    public static final int CONTAINER = 2;

    private final FirewallSettingsProcessor firewallSettingsProcessor;

    @Inject
    public FirewallProxyCommand(@NotNull ContainerManager containerManager, @NotNull MessageBus messageBus,
                                @NotNull AdminContext adminContext, @NotNull Context context, @NotNull Logger logger,
                                @NotNull FirewallSettingsProcessor firewallSettingsProcessor) {
        super(containerManager, messageBus, adminContext, context, logger);
        this.firewallSettingsProcessor = firewallSettingsProcessor;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        getLogger().debug("[FirewallProxyCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));

        CommandResult result;
        ParsedArguments parsedArgs = parseArguments(arguments);

        if (parsedArgs == null) {
            result = CommandResult.failed();
        } else if (firewallSettingsProcessor.configureProxy(parsedArgs.container, parsedArgs.host, parsedArgs.port)) {
            getLogger().debug("[FirewallProxyCommand][execute] - end - OK");
            result = CommandResult.ok();
        } else {
            getLogger().warn("[FirewallProxyCommand][getFirewallManager] Failed looking up firewall manager ..");
            result = CommandResult.failed();
        }
        return result;
    }

    private ParsedArguments parseArguments(String[] arguments) {
        ParsedArguments settings = new ParsedArguments();

        // Needs at least host and port; anything after the third argument is ignored.
        if (arguments.length < 2) {
            getLogger().warn("[FirewallProxyCommand][execute] - not enough arguments to execute command");
            settings = null;
        } else {
            settings.host = arguments[HOST];
            // TextUtils.isEmpty treats both null and "" as empty; the host is not validated
            // further.
            if (TextUtils.isEmpty(settings.host)) {
                getLogger().warn("[FirewallProxyCommand][execute] - host argument can't be empty");
                settings = null;
            } else {
                try {
                    // "8080" becomes 8080, while "80a" or " 8080" throw, because parseInt does not
                    // trim, and return null straight away.
                    settings.port = Integer.parseInt(arguments[PORT]);
                } catch (NumberFormatException e) {
                    getLogger().warn("[FirewallProxyCommand][execute] - port argument should be integer");
                    return null;
                }
                // Zero and negative ports are rejected; no upper bound is checked, so 70000
                // reaches the processor.
                if (settings.port <= 0) {
                    getLogger().error("[FirewallProxyCommand][execute] - port number must be > 0");
                    settings = null;
                } else {
                    // With only two arguments the container is the empty string, which is passed
                    // to the processor as is.
                    settings.container = "";
                    if (arguments.length > 2) {
                        settings.container = arguments[CONTAINER];
                    }
                }
            }
        }
        return settings;
    }

    /**
     * Plain holder filled field by field; port stays 0 until parsed.
     */
    private class ParsedArguments {
        String host;
        int port;
        String container;
    }
}
