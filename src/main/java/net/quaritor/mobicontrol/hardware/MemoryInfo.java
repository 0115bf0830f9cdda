package net.quaritor.mobicontrol.hardware;

/**
 * Memory and storage sizes of the device, read when {@link #refresh()} runs.
 */
public interface MemoryInfo {
    void refresh();

    long getInternalStorageTotal();

    long getInternalStorageFree();

    long getRamTotal();

    long getRamFree();

    long getStorageFreeByPath(String filepath);

    long getSDStorageTotal();

    long getSDStorageFree();

    long getExternalStorageTotal();

    long getExternalStorageFree();
}
