package net.quaritor.mobicontrol.remotecontrol;

import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.RcApi;

/**
 * Used by RcModuleFactory, which tries matchers in the order they were added and takes the first
 * match.
 */
public interface RcMatcher {

    /**
     * Checks if matcher rules matched to compatible rc combination.
     *
     * @param remoteControlApi current remote control api
     * @param configuration    current ApiConfiguration parameters
     * @return true if rc is compatible
     */
    boolean isMatched(RcApi remoteControlApi, ApiConfiguration configuration);
}
