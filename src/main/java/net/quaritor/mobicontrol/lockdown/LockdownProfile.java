package net.quaritor.mobicontrol.lockdown;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * A kiosk menu: its items and the template file in the kiosk folder that lays them out.
 */
public abstract class LockdownProfile {

    private final List<LockdownMenuItem> menuItems;
    private final String kioskFolder;

    protected LockdownProfile(@NotNull final List<LockdownMenuItem> menuItems, @NotNull final String kioskFolder) {
        Assert.notNull(menuItems, "menuItems parameter can't be null.");
        Assert.notNull(kioskFolder, "kioskFolder parameter can't be null.");
        this.menuItems = new ArrayList<>(menuItems);
        this.kioskFolder = kioskFolder;
    }

    public abstract int getId();

    /**
     * Name of the template file inside the kiosk folder.
     */
    protected abstract String getTemplateName();

    public List<LockdownMenuItem> getMenuItemsList() {
        return menuItems;
    }

    public String getTemplatePath() {
        return kioskFolder + getTemplateName();
    }

    /**
     * Base URL of the menu page, so that relative links and icons resolve in the kiosk folder.
     */
    public String getKioskPageUrl() {
        return "file://" + kioskFolder;
    }
}
