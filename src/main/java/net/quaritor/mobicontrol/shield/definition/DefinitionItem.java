/*
 * Adds antivirus definition state to a snapshot as two keyed entries in the supplied
 * KeyValueString. The version comes from DefinitionProcessor and the last update time comes from
 * DefinitionStorage.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class DefinitionItem implements SnapshotItem {

    public static final String NAME = "AntivirusDefinitions";
    private final DefinitionProcessor definitionProcessor;
    private final DefinitionStorage definitionStorage;

    @Inject
    public DefinitionItem(DefinitionProcessor definitionProcessor, DefinitionStorage definitionStorage) {
        this.definitionProcessor = definitionProcessor;
        this.definitionStorage = definitionStorage;
    }
    @Override
    public void add(KeyValueString items) {
        items.addString("AntivirusDefinitionsVersion", definitionProcessor.getDefinitionsVersion());
        // The entry is written as epoch milliseconds. When no update has been recorded, the
        // storage returns Date(0), so this entry is 0.
        items.addLong("AntivirusDefinitionsLastUpdate", definitionStorage.getLastDefinitionsUpdateDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returning false keeps these two entries out of partial snapshots.
        return false;
    }

}
