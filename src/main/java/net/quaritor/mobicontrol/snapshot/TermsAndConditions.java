package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * State of the terms and conditions on the agent.
 */
public class TermsAndConditions implements SnapshotItem {

    public static final String NAME = "TCFlag";

    private final TcStorage tcStorage;

    @Inject
    public TermsAndConditions(final TcStorage tcStorage) {
        this.tcStorage = tcStorage;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addInt(NAME, tcStorage.getAgentTcState().getIntValue());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
