package net.quaritor.mobicontrol.lockdown;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

/**
 * The kiosk menu shown while no speed profile is engaged.
 */
public class LockdownGeneralProfile extends LockdownProfile {

    public static final int ID = 2;
    private static final String TEMPLATE = "menu.html";

    public LockdownGeneralProfile(final List<LockdownMenuItem> menuItems, final String kioskFolder) {
        super(menuItems, kioskFolder);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected String getTemplateName() {
        return TEMPLATE;
    }
}
