/*
 * Resolves the ssid macro to the current Wi-Fi network name, held as a field and refreshed only in
 * receive, which the message bus calls for subscribed network events.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

public class SsidNetworkMacro extends NetworkMacroItemListener {

    private final NetworkInfo networkInfo;

    private String ssidValue;

    @Inject
    public SsidNetworkMacro(final NetworkInfo networkInfo) {
        super("ssid");

        this.networkInfo = networkInfo;
        // Starts empty, so getValue returns "" until the first message arrives.
        this.ssidValue = "";
    }

    @Override
    public String getValue() {
        return ssidValue;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // Any message replaces the held value with whatever getWiFiSsid returns, stored as it is.
        ssidValue = networkInfo.getWiFiSsid();
    }
}
