package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * CPU share (percent) and memory (bytes) used by an application.
 */
public class ApplicationResourcesUsageInfo {
    private final byte cpuUsage;
    private final long memoryUsage;

    public ApplicationResourcesUsageInfo(final byte cpuUsage, final long memoryUsage) {
        this.cpuUsage = cpuUsage;
        this.memoryUsage = memoryUsage;
    }

    /**
     * The write order is CPU usage, then memory usage.
     */
    public SotiDataBuffer serialize(final SotiDataBuffer dst) throws IOException {
        dst.writeByte(cpuUsage);
        dst.writeLong(memoryUsage);
        return dst;
    }

    public byte getCpuUsage() {
        return cpuUsage;
    }

    public long getMemoryUsage() {
        return memoryUsage;
    }
}
