/*
 * Callback taking a non-null name. One implementation reports that name as an unsupported feature.
 */
package net.quaritor.mobicontrol.script.command;

import org.jetbrains.annotations.NotNull;

public interface OnMissingApplyCommandHandler {
    void handleMissing(@NotNull String name);
}
