/*
 * Applies the blocked package and allowed activity sets together, or resets them.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Collection;

public interface PollingBlacklistManager {

    void applyBlacklistSettings(Collection<String> blacklistedPackages, Collection<String> allowedActivities);

    void reset();
}
