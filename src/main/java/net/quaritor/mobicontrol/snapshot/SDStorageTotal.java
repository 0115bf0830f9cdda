/*
 * Reports the SD card's total storage from MemoryInfo as a long under the TotalSD key, reading a
 * fresh value on each add call; the item is also included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SDStorageTotal implements SnapshotItem {

	public static final String NAME = "TotalSD";

	private final MemoryInfo memoryInfo;

	/**
	 * Instantiates a new SD total storage.
	 * 
	 * @param memInfo
	 *            the memory information
	 */
	@Inject
	public SDStorageTotal(final MemoryInfo memInfo) {
		memoryInfo = memInfo;
	}

	@Override
	public void add(final KeyValueString items) throws SnapshotItemException {
		long value = memoryInfo.getSDStorageTotal();
		items.addLong("TotalSD", value);
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
