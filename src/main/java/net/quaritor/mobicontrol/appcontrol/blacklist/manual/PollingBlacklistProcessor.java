/*
 * Looks up, stores and applies named blacklist profiles; getProfile never returns null, so callers
 * can edit its result directly.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

import org.jetbrains.annotations.NotNull;

public interface PollingBlacklistProcessor {

    boolean isPackageBlocked(String profileName, String packageName);

    @NotNull
    BlackListProfile getProfile(String profileName);

    void removeProfile(String profileName);

    void applyProfile(BlackListProfile blackListProfile);

    void reset();
}
