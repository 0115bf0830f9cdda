package net.quaritor.mobicontrol.orientation;

import android.content.res.Configuration;
import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Configuration-change message that carries the new orientation, for {@link OrientationManager}.
 */
public final class OrientationMessage {
    public static final String DESTINATION = "net.quaritor.mobicontrol.lifecycle.configuration_changed";
    public static final String ORIENTATION = "orientation";

    private OrientationMessage() {
    }

    public static Message fromConfiguration(final Configuration configuration) {
        final Bundle bundle = new Bundle();
        bundle.putInt(ORIENTATION, configuration.orientation);
        return Message.forDestinationAndAction(DESTINATION, null, bundle);
    }
}
