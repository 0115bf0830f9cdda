package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Collapses the notification panel through the hidden status bar service (needs the
 * EXPAND_STATUS_BAR permission).
 */
public class LockdownNotificationManager {

    private static final String STATUS_BAR_SERVICE = "statusbar";

    private final Context context;

    @Inject
    public LockdownNotificationManager(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    /**
     * @throws IllegalStateException when the device has no status bar service to collapse
     */
    public void collapseNotificationBar() {
        final Object statusBar = context.getSystemService(STATUS_BAR_SERVICE);
        if (statusBar == null) {
            throw new IllegalStateException("No status bar service");
        }
        try {
            statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Status bar can't be collapsed", e);
        }
    }
}
