package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;

/**
 * Enrollment row: green when the device is enrolled, red otherwise.
 */
public class EnrollmentStatusDeviceConfigItem extends ColoredDeviceConfigItem {

    public EnrollmentStatusDeviceConfigItem(final String title, final String value,
                                            final DeviceConfigClickListener deviceConfigClickListener, final Context context) {
        super(title, value, deviceConfigClickListener, context);
    }

    @Override
    protected int getItemColorByItemContent() {
        final boolean enrolled = getContext().getString(R.string.str_device_enrolled).equals(getValue());
        return getContext().getResources().getColor(enrolled ? R.color.details_secondary_good : R.color.details_secondary_bad);
    }
}
