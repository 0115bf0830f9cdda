package android.app.enterprise.lso;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseState;
import android.content.ComponentName;
import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the maker's lock screen overlay (android.app.enterprise.lso.LockscreenOverlay): what
 * is set is kept in {@link EnterpriseState}. Only an application that is an active device
 * administrator may configure it. Results: 0 success, -1 failure.
 */
public class LockscreenOverlay {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    /** An emergency number shown on the lock screen. */
    public static class LSOEmergencyPhoneInfo {
        public String phoneNumber;
        public String text;
        public String icon;
        public int topPosition;
        public int bottomPosition;
        public int gravity;

        public LSOEmergencyPhoneInfo(final String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    private final EnterpriseState state;

    private LockscreenOverlay(final EnterpriseState state) {
        this.state = state;
    }

    public static LockscreenOverlay getInstance(final Context context) {
        return new LockscreenOverlay(EnterpriseState.of(context));
    }

    public boolean canConfigure() {
        final DevicePolicyManager manager = (DevicePolicyManager) state.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        final List<ComponentName> admins = manager.getActiveAdmins();
        if (admins != null) {
            for (final ComponentName admin : admins) {
                if (admin.getPackageName().equals(state.getContext().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public int configure(final String name, final String logo, final String address, final String phone) {
        if (!canConfigure() || name == null && logo == null) {
            return FAILURE;
        }
        state.put("lso.overlay", new String[] { name, logo, address, phone });
        return SUCCESS;
    }

    public int resetOverlay() {
        state.remove("lso.overlay");
        return SUCCESS;
    }

    public int setWallpaper(final String path) {
        if (!canConfigure() || path == null || !new File(path).isFile()) {
            return FAILURE;
        }
        state.put("lso.wallpaper", path);
        return SUCCESS;
    }

    public int resetWallpaper() {
        state.remove("lso.wallpaper");
        return SUCCESS;
    }

    public int setEmergencyPhoneInfo(final LSOEmergencyPhoneInfo info) {
        if (!canConfigure() || info == null || info.phoneNumber == null || info.phoneNumber.isEmpty()) {
            return FAILURE;
        }
        state.put("lso.emergencyPhone", info);
        return SUCCESS;
    }

    public int removeEmergencyPhone() {
        state.remove("lso.emergencyPhone");
        return SUCCESS;
    }

    public int resetAll() {
        resetOverlay();
        resetWallpaper();
        return removeEmergencyPhone();
    }
}
