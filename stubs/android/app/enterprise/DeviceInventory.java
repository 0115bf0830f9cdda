package android.app.enterprise;

import android.os.Build;
import android.os.Environment;
import java.io.File;

/** Stand-in for the maker's device inventory (android.app.enterprise.DeviceInventory): external storage from the file system, call counters kept in {@link EnterpriseState}. */
public class DeviceInventory {
    private final EnterpriseState state;

    DeviceInventory(final EnterpriseState state) {
        this.state = state;
    }

    public long getTotalCapacityExternal() {
        final File storage = Environment.getExternalStorageDirectory();
        return storage == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? -1 : storage.getTotalSpace();
    }
    public long getAvailableCapacityExternal() {
        final File storage = Environment.getExternalStorageDirectory();
        return storage == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? -1 : storage.getUsableSpace();
    }
    public String getSerialNumber() {
        return Build.SERIAL;
    }
    public int getMissedCallsCount() {
        return state.number("inventory.missedCalls", 0);
    }
    public int getDroppedCallsCount() {
        return state.number("inventory.droppedCalls", 0);
    }
    public int getSuccessCallsCount() {
        return state.number("inventory.successCalls", 0);
    }
    public boolean resetCallsCount() {
        state.put("inventory.missedCalls", 0);
        state.put("inventory.droppedCalls", 0);
        return state.put("inventory.successCalls", 0);
    }
}
