package net.quaritor.mobicontrol.BroadcastReceiver;

/**
 * Base of the receivers declared in the manifest; like every {@link BroadcastReceiverWrapper} a
 * failure in {@link #onProcess} is logged and does not reach the system.
 */
public abstract class ProtectedBroadcastReceiver extends BroadcastReceiverWrapper {
}
