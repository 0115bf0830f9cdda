package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the {@link DeviceAdministrationManager}s: holds the agent's administrator component.
 */
public abstract class BaseAdministrationManager implements DeviceAdministrationManager {
    private final Context context;
    private final ComponentName deviceAdmin;

    protected BaseAdministrationManager(@NotNull final Context context, @NotNull final ComponentName deviceAdmin) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(deviceAdmin, "deviceAdmin parameter can't be null.");
        this.context = context;
        this.deviceAdmin = deviceAdmin;
    }

    protected Context getContext() {
        return context;
    }

    protected ComponentName getDeviceAdmin() {
        return deviceAdmin;
    }
}
