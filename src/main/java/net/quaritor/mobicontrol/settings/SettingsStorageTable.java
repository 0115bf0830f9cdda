package net.quaritor.mobicontrol.settings;

/**
 * Static database information for the settings table.
 */
public final class SettingsStorageTable {
    public static final String TABLE_NAME = "settings";
    public static final String ID_COLUMN = "_id";
    public static final String NAME_COLUMN = "name";
    public static final String VALUE_COLUMN = "value";

    /**
     * Projection used by every query in DatabaseSettingsStorage. Values are read by column name,
     * so their position here is not relied on.
     */
    protected static final String[] COLUMNS = {
            ID_COLUMN,
            NAME_COLUMN,
            VALUE_COLUMN
    };

    /**
     * No instances of this class can/should be created.
     */
    private SettingsStorageTable() {
        super();
    }
}
