package net.quaritor.mobicontrol.agent.startup;

/**
 * Allows listening for state changes during Agent initialization
 */
public interface AgentInitStateListener {

	/**
	 * Indicates that the agent is ready to be used
	 */
	void onReady();

}
