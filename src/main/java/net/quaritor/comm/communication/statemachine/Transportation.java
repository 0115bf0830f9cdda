/*
 * Holds string destinations for the message bus; the state machine posts connection-state changes
 * to CONNECTION_STATE_CHANGED.
 */
package net.quaritor.comm.communication.statemachine;

public final class Transportation {
    public static final class Destination {
        public static final String CONNECTION_STATE_CHANGED = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
        public static final String SEND_DEVICE_INFO = "net.quaritor.mobicontrol.SEND_DEVICE_INFO";
    }
}
