/*
 * Builds the top header row of the device configuration list from the model, showing the device
 * name, manufacturer and model, and OS version. Only the name view is kept, so refreshDeviceName
 * can rewrite it later without inflating again. The model and OS version text is filled once per
 * inflate.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;
import net.quaritor.mobicontrol.ui.views.Item;
import net.quaritor.mobicontrol.util.StringUtils;

public class DeviceConfigHeader extends Item {
	private final DeviceConfigurationModel deviceConfigurationModel;
	private final Resources resources;
	private TextView deviceNameItem;

	public DeviceConfigHeader(final DeviceConfigurationModel deviceConfigurationModel, final Resources resources) {
		// The header row has no title, so an empty one is passed.
		super("");

		this.deviceConfigurationModel = deviceConfigurationModel;
		this.resources = resources;
	}

	@SuppressWarnings("PMD.MissingOverride")
	@Override
	public View inflate(final LayoutInflater layoutInflator) {
		final View view = layoutInflator.inflate(R.layout.device_configuration_list_header, null);

		// Must run before refreshDeviceName, which writes into the view this call looks up.
		initializeDeviceName(view);
		initializeDeviceModel(view);
		initializeDeviceOsVersion(view);
		refreshDeviceName();
		return view;
	}

	public void refreshDeviceName() {
		// Before inflate has run there is no name view, so the call does nothing.
		if (null != deviceNameItem) {
			deviceNameItem.setText(deviceConfigurationModel.getDeviceName());
		}
	}

	private void initializeDeviceOsVersion(final View view) {
		final TextView deviceOsVersion = (TextView) view.findViewById(R.id.os_version);

		deviceOsVersion.setText(String.format(this.resources.getString(R.string.str_device_os_version_format), deviceConfigurationModel.getOsVersion()));
	}

	private void initializeDeviceModel(final View view) {
		final TextView deviceModel = (TextView) view.findViewById(R.id.device_model);
		String manufacturer = deviceConfigurationModel.getManufacturer();

		// Example: "samsung" becomes "SAMSUNG-" and is passed as the first format argument, before
		// the model. A blank or null manufacturer is passed unchanged.
		if (StringUtils.isNotBlank(manufacturer)) {
			manufacturer = manufacturer.toUpperCase();
			manufacturer += "-";
		}
		deviceModel.setText(String.format(this.resources.getString(R.string.str_device_model_format), manufacturer, deviceConfigurationModel.getModel()));
	}

	private void initializeDeviceName(final View view) {
		deviceNameItem = (TextView) view.findViewById(R.id.device_name);
	}

}
