/*
 * Answers the ipaddr script command by getting a map from interface name to its active IP
 * addresses from the injected NetworkInfo and sending one line of text on the message bus.
 * Arguments are ignored. The command returns ok even when no address is found, and in that case it
 * sends an error text instead.
 */
package net.quaritor.mobicontrol.network.command;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * Shows IP addresses of the device, command 'ipaddr'.
 * <p>
 *
 * Syntax:<br/>
 * <b>ipaddr</b>
 * </p>
 * Example:
 * <p>
 * <b>ipaddr</b>
 * </p>
 */
public class ShowIpAddressCommand implements ScriptCommand {
    public static final String NAME = "ipaddr";

    private final NetworkInfo sotiNetworkInfo;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    public ShowIpAddressCommand(
            @NotNull final NetworkInfo sotiNetworkInfo,
            @NotNull final MessageBus messageBus,
            @NotNull final Context context,
            @NotNull final Logger logger) {

        this.sotiNetworkInfo = sotiNetworkInfo;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }


    @Override
    public CommandResult execute(final String[] arguments) throws ScriptCommandException {
        final Map<String, Collection<String>> localActiveIpAddresses = sotiNetworkInfo.getAllLocalActiveIpAddresses();

        // An empty map is logged and reported as an error message, yet the result below is still
        // ok.
        if(localActiveIpAddresses.isEmpty()) {
            logger.debug("[ShowIpAddressCommand][execute] No active IP addresses found!");

            messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.str_err_ipaddr_empty), McEvent.CUSTOM_MESSAGE));
        } else {
            StringBuilder builder = new StringBuilder();

            for(Map.Entry<String, Collection<String>> item : localActiveIpAddresses.entrySet()) {
                if(builder.length() != 0) {
                    builder.append(';');
                }
                builder.append(item.getKey());

                builder.append("{");
                builder.append(Joiner.on(",").join(item.getValue()));
                builder.append("}");
            }

            logger.debug("[ShowIpAddressCommand][execute] localActiveIpAddresses=%s", builder.toString());

            messageBus.sendMessageSilently(DsMessage.make("IP: " + builder.toString(), McEvent.CUSTOM_MESSAGE));
        }

        return CommandResult.ok();
    }
}
