package net.quaritor.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags of a file info message (30); each is one bit of the message's flags word.
 */
public enum ServerFlag {
    FLAGS_GET_WFD(0x1),
    FLAGS_SET_WFD(0x2),
    FLAGS_WFD_FOR_RECV(0x4),
    FLAGS_COPY_FOR_SEND(0x8),
    FLAGS_FILE_MODIFIED(0x10),
    FLAGS_IS_TEMP_FILE(0x20),
    FLAGS_IS_PACKAGE(0x40),
    FLAGS_GET_FREEDISK(0x80),
    FLAG_CREATE_FOLDER(0x100),
    FLAG_CREATE_FILE(0x200),
    FLAG_DELETE_FILE(0x400);

    private final int bit;

    ServerFlag(final int bit) {
        this.bit = bit;
    }

    public static int toInt(final List<ServerFlag> flags) {
        int value = 0;
        for (final ServerFlag flag : flags) {
            value |= flag.bit;
        }
        return value;
    }

    /**
     * A new, modifiable list of the flags set in the value.
     */
    public static List<ServerFlag> fromInteger(final int value) {
        final List<ServerFlag> flags = new ArrayList<ServerFlag>();
        for (final ServerFlag flag : values()) {
            if ((value & flag.bit) != 0) {
                flags.add(flag);
            }
        }
        return flags;
    }
}
