package net.quaritor.mobicontrol.remotecontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.hardware.BatteryData;
import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * RC API: Device System Information.
 */
public class DeviceSystemInfo {

    /**
     * Internal representation of Android OS.
     */
    @Deprecated
    private static final int PC_OS_ANDROID = 90000;
    /**
     * Internal representation of first android Agent.
     */
    @Deprecated
    private static final int PC_OS_ANDROID_MIN = 90000;

    /**
     * Internal representation of ARM920 processor.
     */
    @Deprecated
    private static final int CPU_TYPE_PROCESSOR_ARM920 = 2336;

    /**
     * Constant value for the size of the CPU.
     */
    @Deprecated
    private static final int CPU_SIZE_32 = 32;

    /**
     * Constant value meaning that the manufacturer don't make available value of
     * the CPU count.
     */
    @Deprecated
    private static final int CPU_COUNT = 1;

    /**
     * Max frequency for the CPU.
     */
    @Deprecated
    private static final int CPU_SPEED = 1000000000;

    /**
     * Shift width that puts the OS major version in the upper 16 bits of one int. For example,
     * major 4 and minor 1 give (4 << 16) | 1 = 262145. A minor value needing more than 16 bits
     * would overlap the major bits.
     */
    private static final int BITS_IN_2BYTES = 16;

    private final MemoryInfo memoryInfo;
    private final NetworkInfo networkInfo;
    private final BatteryInfo batteryInfo;
    private final AgentVersion version;

    /**
     * Instantiates a new local system information.
     *
     * @param memoryInfo       parser for obtaining memory information.
     * @param networkInfo      parser for obtaining network information.
     * @param batteryInfoData  parser for obtaining battery information.
     * @param version          agent application version.
     */
    @Inject
    public DeviceSystemInfo(final MemoryInfo memoryInfo,
                            final NetworkInfo networkInfo,
                            final BatteryInfo batteryInfoData,
                            final AgentVersion version) {
        Assert.notNull(memoryInfo, "memoryInfo parameter can't be null.");
        Assert.notNull(networkInfo, "networkInfo parameter can't be null.");
        Assert.notNull(batteryInfoData, "batteryInfo parameter can't be null.");
        this.memoryInfo = memoryInfo;
        this.networkInfo = networkInfo;
        this.batteryInfo = batteryInfoData;
        this.version = version;
    }

    /**
     * Get device system data.
     * @return data about system
     * @throws IOException if writing to the buffer fails
     */
    public SotiDataBuffer load() throws IOException {

        // The leading int is a length placeholder, overwritten at offset 0 with the total buffer
        // length once both sections are written. Every field must be written before that update,
        // or the length will not cover it.
        SotiDataBuffer buf = new SotiDataBuffer(false);

        //write 0 - stub to leave space for size
        buf.writeInt(0);

        //fill main sys info
        fillMainSysInfo(buf);

        //fill battery sys info
        fillBatteryInfo(buf);

        //update the first element in the list with actual length
        buf.updateInt(buf.getLength(), 0);

        return buf;
    }

    /**
     * The write order and the width of each write define the record layout. Reordering fields or
     * changing an int to a short or long shifts every later field for the reader.
     */
    private void fillMainSysInfo(SotiDataBuffer buf) throws IOException {

        //Platorm ID
        buf.writeInt(PC_OS_ANDROID);

        //CPU Type
        buf.writeInt(CPU_TYPE_PROCESSOR_ARM920);

        //CPU Size
        buf.writeShort(CPU_SIZE_32);

        //CPU Count
        buf.writeShort(CPU_COUNT);

        //CPU Speed
        buf.writeInt(CPU_SPEED);

        //OS Version
        int osVersion = OsVersion.getOsMajorVersion() << BITS_IN_2BYTES | OsVersion.getOsMinorVersion();
        // Packed as major in the high half and minor in the low half.
        buf.writeInt(osVersion);

        //OS Build
        buf.writeInt(OsVersion.getOsBuild());

        //Agent Version
        buf.writeInt(version.getAppVersion());

        //memory info
        memoryInfo.refresh();

        //total ram in bytes
        buf.writeLong(memoryInfo.getRamTotal());

        //free ram in bytes
        buf.writeLong(memoryInfo.getRamFree());

        //total external storage in bytes
        buf.writeLong(memoryInfo.getExternalStorageTotal());

        //free external storage in bytes
        buf.writeLong(memoryInfo.getExternalStorageFree());

        //total internal storage in bytes
        buf.writeLong(memoryInfo.getInternalStorageTotal());

        //free internal storage in bytes
        buf.writeLong(memoryInfo.getInternalStorageFree());

        //display info
        NativeDisplay display = new NativeDisplay();

        //width
        buf.writeInt(display.getWidth());

        //height
        buf.writeInt(display.getHeight());

        //bbp
        buf.writeInt(display.getBitsPerPixel());

        //network info
        buf.writeInt(networkInfo.getConnectionType());
    }

    /**
     * Writes exactly four ints whether or not battery data is available, so the record size does
     * not depend on the battery state.
     */
    private void fillBatteryInfo(SotiDataBuffer buf) throws IOException {

        Optional<BatteryData> batteryDataOptional = batteryInfo.getInfo();

        if (batteryDataOptional.isPresent()) {
            BatteryData batteryData = batteryDataOptional.get();
            //write general info (status, level, voltage, temperature)
            buf.writeInt(batteryData.getStatus());
            buf.writeInt(batteryData.getLevel());
            buf.writeInt(batteryData.getVoltage());
            buf.writeInt(batteryData.getTemperature());

        } else {
            //write empty info
            buf.writeInt(1);
            // Without battery data, status is written as 1, followed by zero for level, voltage
            // and temperature.
            buf.writeInt(0);
            buf.writeInt(0);
            buf.writeInt(0);
        }
    }
}
