/*
 * Reports internal, external and SD storage sizes and RAM figures in bytes. refresh takes a new
 * reading, using StatFs on the data directory and on mounted external storage and parsing
 * /proc/meminfo, and stores the results in fields that the getters return. Until refresh runs, and
 * for any reading that fails, they return DEFAULT. The SD card getters here always return DEFAULT,
 * leaving subclasses to supply real values.
 */
package net.quaritor.mobicontrol.hardware;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.util.IOUtils;

public class DefaultMemoryInfo implements MemoryInfo {
    private static final long BYTES_IN_KILOBYTE = 1024;
    /**
     * Sentinel meaning unknown or unavailable.
     */
    protected static final long DEFAULT = -1;

    private long internalStorageTotal = DEFAULT;
    private long internalStorageFree = DEFAULT;
    private long externalStorageTotal = DEFAULT;
    private long externalStorageFree = DEFAULT;
    private long totalMemory = DEFAULT;
    private long freeMemory = DEFAULT;

    @Override
    public void refresh() {
        StatFs stat = getInternalStorageStat();
        // The cast applies to the block size, so the product is computed in long: 4096-byte blocks
        // times 1,000,000 blocks is 4,096,000,000, which would overflow an int.
        internalStorageTotal = stat == null ? DEFAULT : (long) stat.getBlockSize() * stat.getBlockCount();
        internalStorageFree = stat == null ? DEFAULT : (long) stat.getBlockSize() * stat.getAvailableBlocks();

        stat = getExternalStorageStatFs();
        externalStorageTotal = stat == null ? DEFAULT : (long) stat.getBlockSize() * stat.getBlockCount();
        externalStorageFree = stat == null ? DEFAULT : (long) stat.getBlockSize() * stat.getAvailableBlocks();

        /**
         * if internal storage and external storage is same, then set external storage to DEFAULT
         */
        if ((internalStorageTotal == externalStorageTotal) && (internalStorageFree == externalStorageFree)) {
            // Matching totals and free space are taken to mean both stats describe one volume, so
            // the space is not reported twice; if both stats failed, both values are already
            // DEFAULT.
            externalStorageTotal = DEFAULT;
            externalStorageFree = DEFAULT;
        }

        Map<String, Long> memoryInfo = readMemInfo();
        Long memTotal = memoryInfo.get("MemTotal");
        totalMemory = memTotal == null ? DEFAULT : memTotal;
        Long memFree = memoryInfo.get("MemFree");
        Long buffers = memoryInfo.get("Buffers");
        Long cached = memoryInfo.get("Cached");
        // Free RAM is MemFree plus Buffers plus Cached; if any of the three is missing, for
        // example because parsing stopped early, the whole value is DEFAULT rather than a partial
        // sum.
        freeMemory = (memFree == null || buffers == null || cached == null) ? DEFAULT : memFree + buffers + cached;
    }

    @Override
    public long getInternalStorageTotal() {
        return internalStorageTotal;
    }

    @Override
    public long getInternalStorageFree() {
        return internalStorageFree;
    }

    @Override
    public long getRamTotal() {
        return totalMemory;
    }

    @Override
    public long getRamFree() {
        return freeMemory;
    }

    @Override
    public long getStorageFreeByPath(String filepath) {
        StatFs stat = getStatFsByPath(filepath);
        // Unlike the refreshed fields, a path that cannot be read yields 0, not DEFAULT.
        long freeStorage = stat == null ? 0 : (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return freeStorage;
    }

    @Override
    public long getSDStorageTotal() {
        return DEFAULT;
    }

    @Override
    public long getSDStorageFree() {
        return DEFAULT;
    }

    @Override
    public long getExternalStorageTotal() {
        return externalStorageTotal;
    }

    @Override
    public long getExternalStorageFree() {
        return externalStorageFree;
    }

    private static StatFs getStatFsByPath(String path) {
        StatFs stat = null;
        try {
            // StatFs throws for a path it cannot read; the exception is swallowed and null
            // returned, which callers turn into DEFAULT or 0.
            stat = new StatFs(path);
        } catch (Exception e) {
            // sdcard memory card may not be present
        }
        return stat;
    }

    private static StatFs getInternalStorageStat() {
        return getStatFsByPath(Environment.getDataDirectory().toString());
    }

    /**
     * Retrieves {@link StatFs} associated with external storage
     *
     * @return {@link StatFs} of external storage or null if external storage is unavailable
     */
    private static StatFs getExternalStorageStatFs() {
        final String state = Environment.getExternalStorageState();

        // Read-only mounts still report sizes, so both mounted states are measured; any other
        // state returns null.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            final String mountPath = Environment.getExternalStorageDirectory().getPath();
            return getStatFsByPath(mountPath);
        }

        return null;
    }

    private static Map<String, Long> readMemInfo() {
        Map<String, Long> result = new HashMap<>();

        InputStream stream = null;
        try {
            stream = new FileInputStream("/proc/meminfo");
            for (final String line : IOUtils.readToStrings(stream, "\n")) {
                int index = line.indexOf(':');
                final String caption = line.substring(0, index);
                // For a line such as "MemTotal:  3785672 kB", the caption is "MemTotal", the rest
                // trims to "3785672 kB", and dropping its last two characters leaves 3785672,
                // which is stored as 3785672 * 1024 bytes.
                final String sMemTotal = line.substring(++index).trim();
                index = sMemTotal.length();

                // Values of two characters or fewer are parsed whole, so a bare "0" can still be
                // read.
                if (sMemTotal.length() > 2) {
                    index -= 2;
                }

                final long lMemTotal = Long.parseLong(sMemTotal.substring(0, index).trim());
                result.put(caption, lMemTotal * BYTES_IN_KILOBYTE);
            }
        } catch (Exception ex) {
            // Any line that fails to parse ends the loop, and the entries already read stay in the
            // returned map.
            Log.e("soti", String.format("Cannot parse meminfo: %s", ex.getMessage()), ex);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }
}
