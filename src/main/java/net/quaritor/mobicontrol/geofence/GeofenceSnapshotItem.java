/*
 * Reports geofence rule versions in a device snapshot: the rule-name-to-sequence-id pairs from
 * policy storage go under a single key as a piped string. It also asks to be included in partial
 * snapshots.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class GeofenceSnapshotItem implements SnapshotItem {

	private static final String SNAPSHOT_GEOFENCING_RULE_VERSIONS = "GRV";
	public static final String NAME = SNAPSHOT_GEOFENCING_RULE_VERSIONS;
	private final GeofencePolicyStorage geofencePolicyStorage;

	@Inject
	public GeofenceSnapshotItem(GeofencePolicyStorage geofencePolicyStorage) {
		this.geofencePolicyStorage = geofencePolicyStorage;
	}

	@Override
	public void add(net.quaritor.mobicontrol.util.KeyValueString items) throws SnapshotItemException {
		KeyValueString sequenceIds = geofencePolicyStorage.getSnapshotSequenceIds();
		// The map is empty when the stored current-rules list is absent or empty, and then the GRV
		// key is left out entirely.
		if (sequenceIds.size() > 0) {
			items.addString(SNAPSHOT_GEOFENCING_RULE_VERSIONS, sequenceIds.asPipedString());
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
