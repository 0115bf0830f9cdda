/*
 * A generic label and value row of the device configuration list. The value is stored in the item
 * and copied into its TextView once inflate has created it. Clicks and long clicks are passed to
 * the optional listener. A null listener makes the row neither clickable nor focusable.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.views.Item;

/**
 * Class to display item specified in device configurations spec.
 */

public class DeviceConfigItem extends Item {
	private final DeviceConfigClickListener deviceConfigClickListener;
	private TextView valueTextView;
	/**
	 * Holds the latest value, so a later inflate shows it even if updateValue ran first.
	 */
	private String value;

	public TextView getValueTextView() {
		return valueTextView;
	}

	public DeviceConfigItem(final String title, final String value, final DeviceConfigClickListener deviceConfigClickListener) {
		super(title);
		this.value = value;

		this.deviceConfigClickListener = deviceConfigClickListener;
	}

	@SuppressWarnings("PMD.MissingOverride")
	@Override
	public View inflate(final LayoutInflater layoutInflater) {
		final View view = layoutInflater.inflate(R.layout.device_configuration_list_item, null);
		final TextView titleTextView = (TextView) view.findViewById(R.id.title);
		valueTextView = (TextView) view.findViewById(R.id.itemValue);

		titleTextView.setText(getTitle());
		// Goes through the overridable updateValue, so subclasses such as the coloured item also
		// apply their styling when the row is inflated.
		updateValue(value);

		// A row without a listener takes neither clicks nor focus, which matches isClickable
		// returning false.
		if (this.deviceConfigClickListener == null) {
			view.setClickable(false);
			view.setFocusable(false);
		}
		return view;
	}

	public void updateValue(final String value) {
		this.value = value;
		if (valueTextView != null) {
			valueTextView.setText(value);
		}

	}

	@Override
	public void onClick() {
		if (this.deviceConfigClickListener != null) {
			this.deviceConfigClickListener.onClick();
		}
	}

	@Override
	public boolean onLongClick() {
		// Without a listener, the long click is reported as not handled.
		boolean result = false;

		if (this.deviceConfigClickListener != null) {
			result = this.deviceConfigClickListener.onLongClick();
		}

		return result;
	}

	@Override
	public boolean isClickable() {
		return this.deviceConfigClickListener != null;
	}

	protected String getValue() {
		return value;
	}

}
