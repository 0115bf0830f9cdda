/*
 * Wakes the screen on demand through one full wake lock created in the constructor, and releases
 * it later. doWakeUpNow acquires the lock for a bounded time and reports user activity, and
 * doReleaseWakeLock drops it only if it is still held. Both methods are synchronized on the
 * handler, so an acquire and a release never interleave.
 */
package net.quaritor.mobicontrol.device.wakeup;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"deprecation"})
@Permissions({
        @Permission(id = "android.permission.DEVICE_POWER", target = PowerManager.class),
        @Permission(id = "android.permission.WAKE_LOCK", target = PowerManager.WakeLock.class)
})
public class WakeUpHandler {

    private final Logger logger;
    private final PowerManager powerManager;

    private PowerManager.WakeLock fullWakeLock;

    WakeUpHandler(@NotNull final Context context, @NotNull final Logger logger) {
        this.logger = logger;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // These flags make acquiring the lock turn the screen on and keep it on briefly after
        // release. The tag is the class name plus ".full".
        fullWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                WakeUpHandler.class.getCanonicalName() + ".full");
    }

    synchronized void doWakeUpNow(final long timeout) {
        logger.debug("[WakeUpHandler] Waking up device now ..");
        if (fullWakeLock != null) {
            // Acquire and hold the full lock now
            logger.debug("[PowerManager.FULL_WAKE_LOCK] Acquiring wake lock!");
            fullWakeLock.acquire(timeout);
            powerManager.userActivity(SystemClock.uptimeMillis(), true);
        }
    }

    synchronized void doReleaseWakeLock() {
        logger.debug("[PowerManager.FULL_WAKE_LOCK] Releasing lock!");
        // A timed lock may already have expired, and releasing an unheld lock throws, so that case
        // only logs a warning.
        if (fullWakeLock.isHeld()) {
            fullWakeLock.release();
        } else {
            logger.warn("[PowerManager.FULL_WAKE_LOCK] Lock was already released!");
        }
    }
}
