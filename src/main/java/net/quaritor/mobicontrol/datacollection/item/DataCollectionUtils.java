package net.quaritor.mobicontrol.datacollection.item;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 * Writes collected values as the server reads them: the collection time in Windows time (8 bytes),
 * then the value.
 */
public final class DataCollectionUtils {

    private DataCollectionUtils() {
    }

    public static void serializeTime(final long javaTime, final SotiDataBuffer buffer) {
        buffer.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(javaTime));
    }

    public static void serializeTimeAndByte(final int value, final SotiDataBuffer buffer) {
        serializeTime(System.currentTimeMillis(), buffer);
        buffer.writeByte(value);
    }

    public static void serializeTimeAndInt(final int value, final SotiDataBuffer buffer) {
        serializeTime(System.currentTimeMillis(), buffer);
        buffer.writeInt(value);
    }

    public static void serializeTimeAndLong(final long value, final SotiDataBuffer buffer) {
        serializeTime(System.currentTimeMillis(), buffer);
        buffer.writeLong(value);
    }

    public static void serializeTimeAndString(final String value, final SotiDataBuffer buffer) throws CollectorException {
        serializeTime(System.currentTimeMillis(), buffer);
        try {
            buffer.writeString(value);
        } catch (final IOException e) {
            throw new CollectorException(e);
        }
    }
}
