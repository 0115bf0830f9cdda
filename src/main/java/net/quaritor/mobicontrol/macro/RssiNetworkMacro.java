/*
 * Resolves the rssi macro to the Wi-Fi signal strength, held as text and refreshed only in
 * receive, which the message bus calls when a subscribed network event arrives.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

class RssiNetworkMacro extends NetworkMacroItemListener {

    private final NetworkInfo networkInfo;

    private String rssiValue;

    @Inject
    public RssiNetworkMacro(final NetworkInfo networkInfo) {
        super("rssi");

        this.networkInfo = networkInfo;
        // Starts empty, so getValue returns "" until the first message has been received.
        this.rssiValue = "";
    }

    @Override
    public String getValue() {
        return rssiValue;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // The message itself is ignored; any delivery triggers a fresh read, turned into text by
        // String.valueOf.
        rssiValue = String.valueOf(networkInfo.getWiFiRssi());
    }
}
