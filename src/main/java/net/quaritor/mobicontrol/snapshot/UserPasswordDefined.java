package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Whether the user has given the agent a password.
 */
public class UserPasswordDefined implements SnapshotItem {

    public static final String NAME = "UPD";

    private final AgentManager agentManager;

    @Inject
    public UserPasswordDefined(final AgentManager agentManager) {
        this.agentManager = agentManager;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addBoolean(NAME, !TextUtils.isEmpty(agentManager.getUserPassword()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
