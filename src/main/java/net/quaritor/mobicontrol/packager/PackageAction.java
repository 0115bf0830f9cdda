package net.quaritor.mobicontrol.packager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command code of the package pending action.
 */
public enum PackageAction {
    PendingInstall("I"),    //!< package will be installed
    Downloaded("D"),  //!< package already downloaded
    PendingUninstall("U"),  //!< package will be uninstalled
    NoAction("*");          //!< nothing to do

    private final String command;

    private PackageAction(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * A null, empty or unknown command maps to NoAction. The comparison is called on each
     * constant's own string, so a null argument is matched safely.
     */
    @NotNull
    public static PackageAction fromCommandString(@Nullable String command) {
        for (PackageAction action : PackageAction.values()) {
            if(action.command.equals(command)) {
                return action;
            }
        }
        return NoAction;
    }
}
