/*
 * Builds the bus message announcing an agent upgrade, carrying the stored and current version
 * numbers as ints in a Bundle under the two public keys.
 */
package net.quaritor.mobicontrol.device;

import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Agent upgrade message.
 */
public final class AgentUpgradeMessage {

    public static final String STORED_VERSION = "storedVersion";
    public static final String CURRENT_VERSION = "currentVersion";

    private AgentUpgradeMessage() {
        super();
    }

    public static Message create(int storedVersion, int currentVersion) {
        Bundle data = new Bundle();
        data.putInt(STORED_VERSION, storedVersion);
        data.putInt(CURRENT_VERSION, currentVersion);
        // Receivers read the versions back with getInt using STORED_VERSION and CURRENT_VERSION.
        return new Message("net.quaritor.mobicontrol.AGENT_UPGRADED", null, data);
    }
}
