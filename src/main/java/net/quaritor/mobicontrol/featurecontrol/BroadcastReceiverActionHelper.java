/*
 * Tracks one broadcast receiver that is registered with a context under one or more intent
 * filters, so that a single call can unregister it later. Both public register methods feed one
 * synchronized method. The first receiver passed becomes the active one, and later calls register
 * that same receiver again under the new filters, ignoring their receiver argument, until
 * unregisterBroadcastReceiver clears it.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BroadcastReceiverActionHelper {

    @Nullable
    private BroadcastReceiver activeBroadcastReceiver;

    private final Context context;

    public BroadcastReceiverActionHelper(final @NotNull Context context) {
        this.context = context;
    }

    public void registerBroadcastReceiverWithActions(final @NotNull BroadcastReceiver broadcastReceiver, final @NotNull String... actions) {
        // Each action string becomes its own IntentFilter, so the receiver is registered once per
        // action.
        List<IntentFilter> intentFilterList = FIterable.of(actions).map(intentFilterFromString()).toList();
        registerBroadcastReceiverInternal(broadcastReceiver, intentFilterList);
    }

    public void registerBroadcastReceiverWithIntentFilters(final @NotNull BroadcastReceiver broadcastReceiver, final @NotNull IntentFilter... intentFilters) {
        registerBroadcastReceiverInternal(broadcastReceiver, Arrays.asList(intentFilters));
    }

    public synchronized void unregisterBroadcastReceiver() {
        if (activeBroadcastReceiver != null) {
            // Android's unregisterReceiver drops the receiver from every filter it was registered
            // under, so this one call undoes all registrations.
            context.unregisterReceiver(activeBroadcastReceiver);
            // Clearing the field lets the next register call adopt a new receiver.
            activeBroadcastReceiver = null;
        }
    }

    private synchronized void registerBroadcastReceiverInternal(final @NotNull BroadcastReceiver broadcastReceiver, final @NotNull List<IntentFilter> intentFilters) {
        if (activeBroadcastReceiver == null) {
            activeBroadcastReceiver = broadcastReceiver;
        }
        for (IntentFilter intentFilter : intentFilters) {
            context.registerReceiver(activeBroadcastReceiver, intentFilter);
        }
    }

    private static F<IntentFilter, String> intentFilterFromString() {
        return new F<IntentFilter, String>() {
            @Override
            public IntentFilter f(final String s) {
                return new IntentFilter(s);
            }
        };
    }
}
