/*
 * Creates a new device info message on each newInstance call, pairing the caller's logger with the
 * one snapshot Guice injects into the constructor and every message shares.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.Snapshot;

/**
 * Constructs Dev Info message with snapshot.
 */
public class DevInfoMsgProvider implements CommMsgProvider {
    private final Snapshot snapshot;

    @Inject
    public DevInfoMsgProvider(final Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public CommDevInfoMsg newInstance(Logger logger) {
        return new CommDevInfoMsg(logger, snapshot);
    }
}
