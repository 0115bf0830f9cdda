package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.DateTimeUtils;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Time the user logged on, in Windows time; left out before any logon.
 */
public class LogonTime implements SnapshotItem {

    public static final String NAME = "LogonTime";

    private final AgentManager agentManager;

    @Inject
    public LogonTime(final AgentManager agentManager) {
        this.agentManager = agentManager;
    }

    @Override
    public void add(final KeyValueString items) {
        final long logonTime = agentManager.getLogonTime();
        if (logonTime > 0) {
            items.addLong(NAME, DateTimeUtils.convertJavaTimeToWindowsTime(logonTime));
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
