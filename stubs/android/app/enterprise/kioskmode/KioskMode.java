package android.app.enterprise.kioskmode;

import android.app.ActivityManager;
import android.app.enterprise.EnterpriseState;
import android.content.Context;

/** Stand-in for the maker's kiosk mode (android.app.enterprise.kioskmode.KioskMode), its switches kept in {@link EnterpriseState}. */
public class KioskMode {
    private final EnterpriseState state;

    private KioskMode(final EnterpriseState state) {
        this.state = state;
    }
    public static KioskMode getInstance(final Context context) {
        return new KioskMode(EnterpriseState.of(context));
    }
    public boolean wipeRecentTasks() {
        final ActivityManager activityManager = (ActivityManager) state.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.AppTask task : activityManager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        return true;
    }
    public boolean allowMultiWindowMode(final boolean value) {
        return state.put("kiosk.multiWindow", value);
    }

    public boolean isMultiWindowModeAllowed() {
        return state.flag("kiosk.multiWindow", true);
    }

    public boolean allowTaskManager(final boolean value) {
        return state.put("kiosk.taskManager", value);
    }

    public boolean hideSystemBar(final boolean value) {
        return state.put("kiosk.systemBarHidden", value);
    }

    public boolean isSystemBarHidden() {
        return state.flag("kiosk.systemBarHidden", false);
    }
}
