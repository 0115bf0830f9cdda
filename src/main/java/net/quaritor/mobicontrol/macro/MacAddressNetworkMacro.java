/*
 * Expands %mac% to the network MAC address cached when a message bus message arrives. Until then
 * the macro expands to an empty string. receive ignores the message content and only refreshes the
 * cache.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * Replaces mac macro.
 */
class MacAddressNetworkMacro extends NetworkMacroItemListener {

    private final NetworkInfo networkInfo;

    private String macAddress;

    @Inject
    MacAddressNetworkMacro(final NetworkInfo networkInfo) {
        super("mac");
        this.networkInfo = networkInfo;
        macAddress = "";
    }

    @Override
    public String getValue() {
        return macAddress;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        macAddress = networkInfo.getNetworkMacAddress();
    }
}
