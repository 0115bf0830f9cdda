/*
 * Builds the agent's effective configuration by combining detector results with choices stored in
 * AgentConfigurationStorage. detectAgentConfiguration settles the API configuration first and then
 * passes it to remote control detection, so the remote control choice can depend on the active
 * MDMs. The enforce methods only write to storage; their effect appears on the next
 * detectAgentConfiguration call, where stored choices override detected ones.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of the {@link AgentConfigurationManager}
 */
public class DefaultAgentConfigurationManager implements AgentConfigurationManager {
    private final SupportedApiConfigurationDetector supportedApiConfigurationDetector;
    private final SupportedRcConfigurationDetector supportedRcDetector;
    private final AgentConfigurationStorage agentConfigurationStorage;

    /**
     * Creates {@code AgentConfigurationManager} that provides both state of MobiControl and Remote Control API
     *
     * @param supportedApiConfigurationDetector %Mobicontrol API support detector
     * @param supportedRcDetector               Remote Control API support detector
     * @param agentConfigurationStorage         agent configuration storage
     */
    public DefaultAgentConfigurationManager(@NotNull SupportedApiConfigurationDetector supportedApiConfigurationDetector,
                                            @NotNull SupportedRcConfigurationDetector supportedRcDetector,
                                            @NotNull AgentConfigurationStorage agentConfigurationStorage) {
        this.supportedApiConfigurationDetector = supportedApiConfigurationDetector;
        this.supportedRcDetector = supportedRcDetector;
        this.agentConfigurationStorage = agentConfigurationStorage;
    }

    /**
     * Detects API support for both MobiControl and Remote Control.
     *
     * @return agent configuration that can be used in API selection logic
     */
    public AgentConfiguration detectAgentConfiguration() {
        // API detection must run first because detectCompatibleRc hands its result to detectRc
        // when no remote control choice is stored.
        final ApiConfiguration apiConfiguration = detectApiConfiguration();
        final RcConfiguration rcConfiguration = detectCompatibleRc(apiConfiguration);
        return new AgentConfiguration(apiConfiguration, rcConfiguration);
    }

    @Override
    public void enforceApiConfiguration(final ApiConfiguration apiConfiguration) {
        agentConfigurationStorage.saveApiConfiguration(apiConfiguration);
    }

    @Override
    public void enforceRc(final RcApi remoteControlConfiguration) {
        agentConfigurationStorage.saveRcConfiguration(remoteControlConfiguration);
    }

    private ApiConfiguration detectApiConfiguration() {
        // A SOTI plus configuration, when the detector returns one, takes priority over the
        // general detection.
        final Optional<ApiConfiguration> sotiApiConfigurationOptional = supportedApiConfigurationDetector.detectSotiPlusConfiguration();
        final ApiConfiguration apiConfiguration;

        if (sotiApiConfigurationOptional.isPresent()) {
            apiConfiguration = sotiApiConfigurationOptional.get();
        } else {
            apiConfiguration = supportedApiConfigurationDetector.detectConfiguration();
        }

        final Optional<ApiConfiguration> enforcedApiConfiguration = agentConfigurationStorage.readApiConfiguration();
        if (enforcedApiConfiguration.isPresent()) {
            // A stored configuration replaces only the active MDM set. Vendor, platform version,
            // signing, model, compatible MDMs and message id still come from detection; for
            // example, a stored {SAMSUNG_MDM2} keeps the detected device's compatible set.
            return apiConfiguration.switchActiveMdm(enforcedApiConfiguration.get().getActiveMdms());
        } else {
            return apiConfiguration;
        }
    }

    private RcConfiguration detectCompatibleRc(final ApiConfiguration apiConfiguration) {
        final RcConfiguration configuration;
        final Optional<RcApi> enforcedRcOptional = agentConfigurationStorage.readRcConfiguration();
        // The compatible list is detected even when a stored choice exists, so an enforced remote
        // control API is reported alongside what the device supports.
        final List<RcApi> compatibleRcApis = supportedRcDetector.detectCompatibleRcs();

        if (enforcedRcOptional.isPresent()) {
            configuration = new RcConfiguration(enforcedRcOptional.get(), compatibleRcApis);
        } else {
            // Without a stored choice, the detector picks the remote control API from the API
            // configuration.
            final RcApi compatibleRc = supportedRcDetector.detectRc(apiConfiguration);
            configuration = new RcConfiguration(compatibleRc, compatibleRcApis);
        }

        return configuration;
    }
}
