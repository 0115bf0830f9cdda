package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Storage used by an application, in bytes.
 */
public class ApplicationSizeInfo {
    private final long cacheSize;
    private final long codeSize;
    private final long dataSize;

    public ApplicationSizeInfo(final long cacheSize, final long codeSize, final long dataSize) {
        this.cacheSize = cacheSize;
        this.codeSize = codeSize;
        this.dataSize = dataSize;
    }

    /**
     * The write order is cache, code, then data size.
     */
    public SotiDataBuffer serialize(final SotiDataBuffer dst) throws IOException {
        dst.writeLong(cacheSize);
        dst.writeLong(codeSize);
        dst.writeLong(dataSize);
        return dst;
    }
}
