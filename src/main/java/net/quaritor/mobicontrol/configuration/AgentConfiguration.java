package net.quaritor.mobicontrol.configuration;

import org.jetbrains.annotations.NotNull;

/**
 * <p/>
 * Contains configuration used to select supported agent features based on build, device and service configuration.
 */

public class AgentConfiguration {
    /**
     * Both parts are kept by reference as passed; nothing is copied, so later changes to those
     * objects show through this one.
     */
    private final ApiConfiguration apiConfiguration;
    private final RcConfiguration rcConfiguration;

    /**
     * Creates an agent configuration from API and RC configuration
     *
     * @param apiConfiguration MobiControl API configuration
     * @param rcConfiguration  Remote Control API configuration
     */
    public AgentConfiguration(@NotNull ApiConfiguration apiConfiguration, @NotNull RcConfiguration rcConfiguration) {
        this.apiConfiguration = apiConfiguration;
        this.rcConfiguration = rcConfiguration;
    }

    /**
     * Gets API configuration
     *
     * @return API configuration
     */
    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    /**
     * Gets Remote Control API configuration
     *
     * @return Remote Control API configuration
     */
    public RcConfiguration getRcConfiguration() {
        return rcConfiguration;
    }

    /**
     * Debug text only; each part is rendered by its own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentConfiguration{");
        sb.append("apiConfiguration=").append(apiConfiguration);
        sb.append(", rcConfiguration=").append(rcConfiguration);
        sb.append('}');
        return sb.toString();
    }
}
