package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Name of the user logged on to the agent.
 */
public class UserName implements SnapshotItem {

    public static final String NAME = "UserName";

    private final AgentManager agentManager;

    @Inject
    public UserName(final AgentManager agentManager) {
        this.agentManager = agentManager;
    }

    @Override
    public void add(final KeyValueString items) {
        final String userName = agentManager.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            items.addString(NAME, userName);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
