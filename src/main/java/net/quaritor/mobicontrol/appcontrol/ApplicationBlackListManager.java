/*
 * Applies or removes the blacklist held in an ApplicationList, reporting failure through
 * ApplicationBlacklistManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

public interface ApplicationBlackListManager {
    void applyBlacklist(@NotNull ApplicationList applicationList) throws ApplicationBlacklistManagerException;

    void removeBlacklist(@NotNull ApplicationList applicationList) throws ApplicationBlacklistManagerException;
}
