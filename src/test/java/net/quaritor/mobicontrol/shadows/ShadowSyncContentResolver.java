package net.quaritor.mobicontrol.shadows;

import android.content.ContentResolver;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The Robolectric device's sync manager also takes sync status listeners and reports the sync in
 * progress, as a device's does. Registered for all tests in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {

    @Implementation
    protected static Object addStatusChangeListener(final int mask, final SyncStatusObserver observer) {
        return observer;
    }

    @Implementation
    protected static void removeStatusChangeListener(final Object handle) {
    }

    @Implementation
    protected static SyncInfo getCurrentSync() {
        final List<SyncInfo> syncs = getCurrentSyncs();
        return syncs.isEmpty() ? null : syncs.get(0);
    }
}
