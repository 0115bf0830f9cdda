package net.quaritor.mobicontrol.configuration;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contains RC configuration used to select supported Remote Control features based on build, device and service configuration.
 *
 */
public class RcConfiguration {
    /**
     * Nothing ties rcApi to compatibleRcApis: a stored API can fall outside the list, so use
     * hasCompatibleRc to check membership. The list is kept by reference.
     */
    private final RcApi rcApi;
    private final List<RcApi> compatibleRcApis;

    /**
     * Creates RC configuration with currently enforced {@code RcApi} and its compatible versions
     *
     * @param rcApi             currently enforced API
     * @param compatibleRcApis  list of its compatible versions
     */
    public RcConfiguration(@NotNull final RcApi rcApi, @NotNull final List<RcApi> compatibleRcApis) {
        this.rcApi = rcApi;
        this.compatibleRcApis = compatibleRcApis;
    }

    /**
     * Gets enabled Remote Control API.
     * @return RC API
     */
    @NotNull
    public RcApi getRcApi() {
        return rcApi;
    }

    /**
     * Gets the list of RC that are supported by the service.
     * @return list of RC APIs
     */
    @NotNull
    public List<RcApi> getCompatibleRcApis() {
        // A read-only view over the live list, not a copy.
        return Collections.unmodifiableList(compatibleRcApis);
    }

    /**
     * Tests this configuration has given <code>rcApi</code> among supported APIs.
     * @param rcApi RC API
     * @return <code>true</code> if the RC API is supported on this configuration
     */
    public boolean hasCompatibleRc(@NotNull final RcApi rcApi) {
        // Linear search over the list.
        return compatibleRcApis.contains(rcApi);
    }

    /**
     * Returns a displayable {@link String} representing this RC configuration.
     * @return a displayable {@link String} representing this RC configuration
     */
    public String toDisplayString() {
        // Shows only the selected API, e.g. ANDROID_RC_PLUS gives "RC+"; the compatible list is
        // not shown.
        return this.rcApi.getDisplayString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RcConfiguration{");
        sb.append("rcApi=").append(rcApi);
        sb.append(", compatibleRcApis=").append(compatibleRcApis);
        sb.append('}');
        return sb.toString();
    }
}
