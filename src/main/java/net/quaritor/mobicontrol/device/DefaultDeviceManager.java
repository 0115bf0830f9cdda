/*
 * Default DeviceManager that keeps the base class's behaviour and only adds a debug log before
 * rebooting. The @Permission annotation declares that rebooting through PowerManager needs the
 * REBOOT permission.
 */
package net.quaritor.mobicontrol.device;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Permission(id = "android.permission.REBOOT", target = PowerManager.class)
public class DefaultDeviceManager extends BaseDeviceManager {
    private final Logger logger;

    @Inject
    public DefaultDeviceManager(@NotNull final Context context, @NotNull final EventJournal journal, @NotNull final Logger logger) {
        super(journal, context);
        this.logger = logger;
    }

    @Override
    public void reboot(final String reason) {
        logger.debug("[DefaultDeviceManager][reboot] Rebooting the device...");
        // The log line comes first, so the attempt is recorded even if the reboot call throws.
        super.reboot(reason);
    }
}
