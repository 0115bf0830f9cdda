package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;

import org.jetbrains.annotations.NotNull;

/**
 * Watches discoverability requests and scan mode changes while the discoverable restriction is in
 * force: the user is told of the restriction and the restricted mode is applied again.
 */
class Enterprise22BtDiscoverableReceiver extends BroadcastReceiver {
    private final Enterprise22BtDiscoverableFeature feature;

    Enterprise22BtDiscoverableReceiver(@NotNull final Enterprise22BtDiscoverableFeature feature) {
        this.feature = feature;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BluetoothAdapter adapter = feature.getBluetoothAdapter();
        if (adapter == null || feature.getFeatureState() == Enterprise22BtDiscoverableFeature.BtDiscoverableMode.DISCOVERABLE_ALWAYS) {
            return;
        }
        final boolean requested = BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(intent.getAction());
        final boolean madeDiscoverable = BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1) == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
        if (requested || madeDiscoverable && feature.getFeatureState() == Enterprise22BtDiscoverableFeature.BtDiscoverableMode.DISCOVERABLE_DISABLED) {
            feature.getLogger().debug("[Enterprise22BtDiscoverableReceiver][onReceive] - restricting %s", intent.getAction());
            feature.getToaster().showRestrictionMessage(feature.getToastMessage());
            try {
                feature.apply();
            } catch (DeviceFeatureException e) {
                feature.getLogger().error("[Enterprise22BtDiscoverableReceiver][onReceive] - failed to restrict", e);
            }
        }
    }
}
