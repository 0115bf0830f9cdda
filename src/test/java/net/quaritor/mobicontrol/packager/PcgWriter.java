package net.quaritor.mobicontrol.packager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Writes a plain (not compressed, not encrypted) .pcg package: a format prefix, the directory (header text
 * and one entry per file) and the files' bytes. Scripts are named "|\prei.cmd" and the like.
 */
public final class PcgWriter {
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Integer> flags = new LinkedHashMap<>();
    private String osVersion = "1.0-99.0";

    public PcgWriter add(final String destination, final byte[] content, final int entryFlags) {
        files.put(destination, content);
        flags.put(destination, entryFlags);
        return this;
    }

    public PcgWriter osVersion(final String range) {
        osVersion = range;
        return this;
    }

    public File write(final File out) throws IOException {
        final SotiDataBuffer directory = new SotiDataBuffer();
        directory.writeString("platform=\"Android\";processor=\"ALL\";osver=\"" + osVersion + "\";verstr=\"1.0\";numpacks="
                + files.size() + ";");
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (final Map.Entry<String, byte[]> file : files.entrySet()) {
            directory.writeInt(data.size());
            directory.writeShort(file.getValue().length);
            directory.writeShort(file.getValue().length);
            directory.writeString(file.getKey());
            directory.writeShort(flags.get(file.getKey()));
            data.write(file.getValue());
        }
        final byte[] dir = directory.toArray();
        try (RandomAccessFile pcg = new RandomAccessFile(out, "rw")) {
            pcg.setLength(0);
            pcg.writeByte(1);
            pcg.writeByte(0);
            pcg.writeShort(dir.length);
            pcg.writeShort(dir.length);
            pcg.write(dir);
            pcg.write(data.toByteArray());
        }
        return out;
    }
}
