/*
 * Keeps the stored location timeout in step with two bus messages. When the config-ready message
 * arrives, it parses the message's settings text and stores its LocateTimeout entry through
 * LocationStorage. When the wipe message arrives, it deletes the stored value so later reads fall
 * back to the default.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The type Location timeout listener.
 */
@Subscribe({
        @To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @To("net.quaritor.mobicontrol.agentWipe")
})
public class LocationTimeoutListener implements MessageListener {
    private final LocationStorage storage;

    /**
     * Instantiates a new Location timeout listener.
     *
     * @param storage the storage
     */
    @Inject
    public LocationTimeoutListener(LocationStorage storage) {
        this.storage = storage;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // Dispatch is by destination, and only the two subscribed destinations are acted on.
        if (message.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            updateStorageFromMessage(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            // Deleting the key rather than writing a value makes getLocationTimeout return its
            // default of 40000 again.
            storage.clean();
        }
    }

    private void updateStorageFromMessage(Message message) {
        final String settingsString = message.getExtraData().getString("settings");
        final KeyValueString keyValueStr = new KeyValueString(settingsString);

        // If this is null, setLocationTimeout stores the default of 40000 instead of clearing the
        // setting.
        final Integer timeout = keyValueStr.getInt("LocateTimeout");

        storage.setLocationTimeout(timeout);

    }
}
