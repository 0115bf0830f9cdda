package net.quaritor.mobicontrol.snapshot;

import java.util.Locale;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Language the device displays.
 */
public class DeviceDisplayLanguage implements SnapshotItem {

    public static final String NAME = "DeviceDisplayLanguage";

    @Override
    public void add(final KeyValueString items) {
        items.addString(NAME, Locale.getDefault().getDisplayLanguage());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
