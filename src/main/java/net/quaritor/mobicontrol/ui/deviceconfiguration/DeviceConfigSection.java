package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.views.Item;

/**
 * Section heading between groups of device configuration rows.
 */
public class DeviceConfigSection extends Item {

    public DeviceConfigSection(final String title) {
        super(title);
    }

    @Override
    public View inflate(final LayoutInflater layoutInflater) {
        final View view = layoutInflater.inflate(R.layout.device_configuration_list_section, null);
        ((TextView) view.findViewById(R.id.title)).setText(getTitle());
        return view;
    }
}
