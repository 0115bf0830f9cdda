/*
 * Interface types written into traffic records. Three values share one numeric code, so records
 * also carry the constant name.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

/**
 * Enumeration of interfaces.
 */
public enum NetworkInterfaceType {

    WiFi(0x00000020),
    CellularLocal(0x00100000),
    CellularInRoaming(0x00100000),
    Test(0x00100000);

    private int val;

    NetworkInterfaceType(int val) {
        this.val = val;
    }

    public int toDsValue() {
        return val;
    }
}
