/*
 * Expands %ip% to the address of network index 0, as cached at the last message bus delivery. The
 * cache starts as "", so a replacement made before any message inserts nothing.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * Replaces network = 0 IP address macro.
 */
public class IpAddressNetworkMacro extends NetworkMacroItemListener {

    private final NetworkInfo networkInfo;

    private String ipValue;

    @Inject
    public IpAddressNetworkMacro(final NetworkInfo networkInfo) {
        super("ip");
        this.networkInfo = networkInfo;
        ipValue = "";
    }

    @Override
    public String getValue() {
        return ipValue;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // The message content is not read; each delivery simply fetches the address again.
        ipValue = networkInfo.getIpAddress(0);
    }
}
