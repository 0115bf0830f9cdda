/*
 * Configuration side of the block checker: switches blocking on or off and replaces the blocked
 * and allowed name sets.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Collection;

public interface BlacklistHandler extends ApplicationBlockChecker {

    void setEnabled(boolean enabled);

    boolean isEmpty();

    void setBlacklist(Collection<String> componentNames);

    void setAllowedLockdownActivities(Collection<String> componentNames);

    boolean isEnabled();
}
