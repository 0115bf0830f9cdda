/*
 * String constants used as message-bus destinations and actions for lockdown. The empty private
 * constructor prevents instantiation.
 */
package net.quaritor.mobicontrol.lockdown;

public final class LockdownMessages {

    public static final String LOCKDOWN = "net.quaritor.mobicontrol.lockdown";

    public static final String LOCKDOWN_AUTOLAUNCH = "net.quaritor.mobicontrol.lockdown.autolaunch";
    public static final String LOCKDOWN_AUTOLAUNCH_ACTIVATE = "net.quaritor.mobicontrol.lockdown.autolaunch.ACTIVATE";
    public static final String LOCKDOWN_MENU_REFRESH = "net.quaritor.mobicontrol.lockdown.menu.refresh";

    private LockdownMessages() {

    }
}
