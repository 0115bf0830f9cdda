/*
 * Expands %hostname% to a host name cached from NetworkInfo. The cache starts as "" and is
 * refreshed only when receive gets a message bus message, so a replacement made before the first
 * message inserts nothing.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces hostname macros.
 */
public class HostNameNetworkMacro extends NetworkMacroItemListener {

    private final NetworkInfo networkInfo;

    private String hostName;

    @Inject
    public HostNameNetworkMacro(@NotNull final NetworkInfo networkInfo) {
        super("hostname");
        this.networkInfo = networkInfo;
        this.hostName = "";
    }

    @Override
    public String getValue() {
        return hostName;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // The message content is not read; any delivered message triggers the refresh.
        hostName = networkInfo.getHostName();
    }
}
