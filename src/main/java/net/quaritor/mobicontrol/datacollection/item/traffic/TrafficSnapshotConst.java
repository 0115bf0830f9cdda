/*
 * Constants shared by the snapshot classes: a default map capacity, a reusable zero value and the
 * names of the storage sections.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

public final class TrafficSnapshotConst {
    public static final int DEFAULT_SIZE = 100;
    public static final ValRxTx ZERO_VAL = new ValRxTx(0, 0);
    /**
     * These names follow the class names, so renaming those classes changes the section names and
     * earlier saved snapshots go unread.
     */
    public static final String CELLULAR_STORAGE_NAME = CellularSnapshotDiff.class.getSimpleName();
    public static final String CELLULAR_ROAMING_STORAGE_NAME = CellularSnapshotDiff.class.getSimpleName() + "Roaming";
    public static final String WIFI_STORAGE_NAME = WiFiSnapshotDiff.class.getSimpleName();

    private TrafficSnapshotConst() {
    }
}
