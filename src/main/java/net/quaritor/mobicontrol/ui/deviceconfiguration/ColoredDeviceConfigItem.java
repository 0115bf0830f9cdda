/*
 * Base for configuration rows whose value text colour depends on their content. After every value
 * update, the colour chosen by the subclass is applied to the value view.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.util.Assert;

public abstract class ColoredDeviceConfigItem extends DeviceConfigItem {
	private final Context context;

	public ColoredDeviceConfigItem(final String title, final String value, final DeviceConfigClickListener deviceConfigClickListener, final Context context) {
		super(title, value, deviceConfigClickListener);

		Assert.notNull(context, "context can't be null");
		this.context = context;
	}

	@Override
	public void updateValue(final String value) {
		super.updateValue(value);
		// Before inflate there is no view, so only the value is stored; inflate calls updateValue
		// again and applies the colour then.
		if (getValueTextView() != null) {
			getValueTextView().setTextColor(getItemColorByItemContent());
		}
	}

	protected Context getContext() {
		return context;
	}

	protected abstract int getItemColorByItemContent();
}
