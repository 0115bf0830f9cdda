package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.ComponentName;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether an activity is blocked.
 */
public interface ApplicationBlockChecker {
    boolean isBlocked(@NotNull ComponentName componentName);
}
