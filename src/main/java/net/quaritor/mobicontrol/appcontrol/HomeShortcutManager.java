package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

/**
 * Adds and removes application shortcuts on a home screen.
 */
public interface HomeShortcutManager {
    boolean addHomeShortcut(@NotNull String packageName, @NotNull String targetPackage);

    boolean removeHomeShortcut(@NotNull String packageName, @NotNull String targetPackage);
}
