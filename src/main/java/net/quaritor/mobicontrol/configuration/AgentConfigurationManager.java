package net.quaritor.mobicontrol.configuration;

/**
 * Persists enforced MobiControl and RC API configuration.
 */
public interface AgentConfigurationManager {
    /**
     * Saves API configuration to enforce active MDM APIs to configuration manager.
     * @param apiConfiguration configuration to enforce
     */
    void enforceApiConfiguration(ApiConfiguration apiConfiguration);

    /**
     * Saves RC configuration to enforce active RC API to configuration manager.
     * @param rcApi remote control API configuration to enforce
     */
    void enforceRc(RcApi rcApi);
}
