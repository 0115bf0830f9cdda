/*
 * Builds the agent version text by taking the base provider's text and appending a parenthesised
 * suffix from resources. The ELM suffix is used when the Samsung ELM MDM is active. Otherwise the
 * signed suffix is used when the app matches the system signature, and failing both the base text
 * is returned unchanged. A missing base text is treated as empty, so the Optional returned is
 * always present.
 */
package net.quaritor.mobicontrol.agent;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;

import org.jetbrains.annotations.NotNull;

/**
 * Specific implementation of {@link AgentVersionProvider} interface to show text for Samsung ELM agents.
 */
public class SamsungElmAgentVersionProvider extends BaseAgentVersionProvider {

    private final Context context;
    private final ApplicationSignatureDetector signatureDetector;
    private final AgentConfiguration agentConfiguration;

    @Inject
    public SamsungElmAgentVersionProvider(@NotNull final ApplicationSignatureDetector signatureDetector,
                                          @NotNull final AgentConfiguration agentConfiguration,
                                          @NotNull final Context context) {
        this.signatureDetector = signatureDetector;
        this.agentConfiguration = agentConfiguration;
        this.context = context;
    }

    @Override
    protected Optional<String> createVersionInfo() {
        // An absent base text becomes "", which still gets a suffix, producing " (X)" for resource
        // text X.
        String versionInfo = super.createVersionInfo().or("");
        // The ELM check comes first, and the signature detector is consulted only when ELM is not
        // active.
        final boolean elmEnabledFlag = getApiConfiguration().hasActiveMdm(Mdm.SAMSUNG_ELM);
        Optional<String> result;

        if (elmEnabledFlag) {
            result = createElmVersionInfo(versionInfo, R.string.elm_agent_version_extra_data);
        } else {
            final boolean systemSignedFlag = signatureDetector.matchesSystemSignature();
            if (systemSignedFlag) {
                result = createElmVersionInfo(versionInfo, R.string.signed_agent_version_extra_data);
            } else {
                result = Optional.of(versionInfo);
            }
        }
        return result;
    }

    private Optional<String> createElmVersionInfo(final String commonVersionInfo, final int elmVersionInfoResource) {
        // For example, base text "5.0" and resource text "X" give "5.0 (X)".
        String elmVersionInfo = String.format("%s (%s)", commonVersionInfo, context.getString(elmVersionInfoResource));
        return Optional.of(elmVersionInfo);
    }

    /**
     * Fetched from agentConfiguration on every call rather than stored in a field.
     */
    private ApiConfiguration getApiConfiguration() {
        return agentConfiguration.getApiConfiguration();
    }

}
