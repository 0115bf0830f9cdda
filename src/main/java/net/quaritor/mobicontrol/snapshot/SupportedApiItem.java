/*
 * Reports which APIs the agent supports as one comma-separated SupportedApis value, built from the
 * API and remote-control configurations of AgentConfiguration, and sent in partial snapshots too.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

public class SupportedApiItem implements SnapshotItem {
    public static final String NAME = "SupportedApis";

    private final AgentConfiguration agentConfiguration;
    private final Logger logger;

    @Inject
    SupportedApiItem(final AgentConfiguration agentConfiguration, final Logger logger) {
        this.agentConfiguration = agentConfiguration;
        this.logger = logger;
    }

    @Override
    public void add(final KeyValueString items) {
        final StringBuilder valueBuilder = new StringBuilder();

        final ApiConfiguration activeConfig = agentConfiguration.getApiConfiguration();
        // Non-negative active MDM ids are joined with commas, and the RC id is appended after one
        // more comma, e.g. ids 3 and 7 with RC id 12 give 3,7,12, while no ids give ,12.
        valueBuilder.append(Joiner.on(",").join(activeConfig.getNonNegativeActiveMdmIds()));

        final RcConfiguration rcConfiguration = agentConfiguration.getRcConfiguration();
        valueBuilder.append(',').append(rcConfiguration.getRcApi().getRcId());

        String value = valueBuilder.toString();
        if (!TextUtils.isEmpty(value)) {
            // Logged at debug level, tagged with the class name, before the value is stored.
            logger.debug("[%s][add] - valueBuilder: %s", getClass().getSimpleName(), value);
            items.addString("SupportedApis", value);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
