package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;

import org.jetbrains.annotations.NotNull;

/**
 * Expands %username% to the name of the user logged on to the agent.
 */
public class UserNameMacro extends MacroItem {

    private final AgentManager agentManager;

    @Inject
    public UserNameMacro(@NotNull final AgentManager agentManager) {
        super("username");
        this.agentManager = agentManager;
    }

    @Override
    public String getValue() {
        return agentManager.getUserName();
    }
}
