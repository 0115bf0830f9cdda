package net.quaritor.mobicontrol.lockdown.kiosk;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * Told of each URL the kiosk web view is about to open.
 */
public interface NavigationListener {

    /**
     * @return true when the URL was handled outside the web view, false to open it in the view
     */
    boolean onNavigation(String url) throws KioskException;
}
