/*
 * Names the two ways StartCommand can launch a target; forName delegates the lookup to EnumUtils,
 * and StartCommand treats an absent result as unsupported.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;

enum StartMode {
    PACKAGE,
    ACTIVITY;

    public static Optional<StartMode> forName( @NotNull final String name) {
        return EnumUtils.forName(StartMode.class, name);
    }
}
