package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;

/**
 * Agent connection row: green while connected, red otherwise.
 */
public class AgentStatusDeviceConfigItem extends ColoredDeviceConfigItem {

    public AgentStatusDeviceConfigItem(final String title, final String value,
                                       final DeviceConfigClickListener deviceConfigClickListener, final Context context) {
        super(title, value, deviceConfigClickListener, context);
    }

    @Override
    protected int getItemColorByItemContent() {
        final boolean connected = getContext().getString(R.string.connected).equals(getValue());
        return getContext().getResources().getColor(connected ? R.color.details_secondary_good : R.color.details_secondary_bad);
    }
}
