package net.quaritor.mobicontrol.macro;

import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Base macro item for items that listen to network-related events.
 * For example ssid, rssi network macro items listen to network/wifi related events
 * so that macro items should update their values only when the event received
 */

@Subscribe({@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION")})
public abstract class NetworkMacroItemListener extends MacroItem implements MessageListener {
    // Subclasses change their values only in receive(), so their values are refreshed only when a
    // message for one of the destinations listed above is delivered.
    protected NetworkMacroItemListener(final String macro) {
        super(macro);
    }
}
