/*
 * Wraps one partial wake lock that is taken while messages are handled and released by unlock. Two
 * stored settings decide whether locking happens at all, and whether the message type excluded in
 * acquireWakeLockIfNeeded also takes the lock. init must run before lock: until then both flags
 * are false and lock does nothing.
 */
package net.quaritor.comm.communication;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * A class that hold all functionality related to wake lock
 */
public class WakeLockManager {

    private static final boolean ALL_WAKE_LOCK_DEFAULT_VALUE = false;
    /**
     * Without stored values, locking is on for every message type but the one excluded in
     * acquireWakeLockIfNeeded.
     */
    private static final boolean WAKE_LOCK_DEFAULT_VALUE = true;

    private static final StorageKey WAKE_LOCK_KEY = StorageKey.forSectionAndKey("Comm", "WakeLock");
    private static final StorageKey ALL_WAKE_LOCK_KEY = StorageKey.forSectionAndKey("Comm", "FullWakeLock");

    private final SettingsStorage storage;
    private final PowerManager.WakeLock lock;

    private boolean wakeLockEnabled;
    private boolean allWakeLock;
    private boolean lockAcquired;

    @Inject
    public WakeLockManager(final Context context, SettingsStorage storage) {
        this.storage = storage;
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running but not the screen. The lock is tagged with this
        // object's toString.
        this.lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.toString());
    }

    public void init() {
        readWakeLockOptions();
    }

    public void lock(int msgType) {
        acquireWakeLockIfNeeded(msgType);
    }

    public void unlock() {
        // Releases only a lock this manager marked as taken. If the lock is no longer held, the
        // flag stays set.
        if (lockAcquired) {
            if (lock.isHeld()) {
                lock.release();
                lockAcquired = false;
            }
        }
    }

    private void readWakeLockOptions() {
        final StorageValue enabled = storage.getValue(WAKE_LOCK_KEY);
        // Uses the stored boolean when present, otherwise the default above.
        this.wakeLockEnabled = enabled.getBoolean().or(WAKE_LOCK_DEFAULT_VALUE);

        final StorageValue allMessages = storage.getValue(ALL_WAKE_LOCK_KEY);
        this.allWakeLock = allMessages.getBoolean().or(ALL_WAKE_LOCK_DEFAULT_VALUE);
    }

    private void acquireWakeLockIfNeeded(int msgType) {
        if (wakeLockEnabled) {
            // message type 3 (pulse) only takes the lock when locking for all messages
            if (allWakeLock || msgType != 3) {
                lock.acquire();
                lockAcquired = true;
            }
        }
    }
}
