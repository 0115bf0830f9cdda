package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.util.FileUtils;

public final class Chunk {

    private final int offset;           // offset in data stream
    private final int compressedLength; // actual file size in the PCG file
    private final int uncompressedLength;   // file size before compression
    private final String destinationName;   // file name, may start with "|/" meaning it's a command to run

    /**
     * Factory used by PackageDirectory.parseDirectory, where id is the record's position in the
     * directory list.
     */
    static Chunk make(SotiDataBuffer buffer, int id, MacroReplacer macroReplacer) throws IOException {
        return new Chunk(buffer, id, macroReplacer);
    }

    private final int index;
	/**
	 * Set to true by the directory when the next record is a continuation. It stays false for the
	 * last piece of a file.
	 */
	private boolean incompleteChunk; // comes from next directory item
	private final boolean continuationChunk;
	/**
	 * Null until setUnpackedPath is called.
	 */
	private String unpackedPath;
	private final int flags;

    /**
     * Structure of a PCG directory service record.
     *
     * @param buffer where to read the data
     * @param index  directory record number
     * @throws IOException if I/O operation fails
     */

    Chunk(SotiDataBuffer buffer, int index, MacroReplacer macroReplacer) throws IOException {
        this.index = index;

        offset = buffer.readInt();
        // Both lengths are unsigned shorts, so one chunk holds 0 to 65535 bytes. Larger files must
        // continue in following records.
        compressedLength = buffer.readUnsignedShort();
        uncompressedLength = buffer.readUnsignedShort();

        // make destinationName sane
        destinationName = macroReplacer.process(FileUtils.makeProperUnixPath(buffer.readString()));

        // continuation records carry no flags field
        if ("*/".equals(getDestinationName())) {
            continuationChunk = true;
            flags = 0;
        } else {
            continuationChunk = false;
            flags = buffer.readUnsignedShort();
        }
    }

    public void setIncomplete(boolean incomplete) {
        this.incompleteChunk = incomplete;
    }

    public boolean isIncomplete() {
        return isIncompleteChunk();
    }

    /**
     * True when any bit of the mask is set. For example, with flags 0x0C, isFlagSet(4) and
     * isFlagSet(8) are both true.
     */
    public boolean isFlagSet(int flag) {
        return (this.flags & flag) != 0;
    }

    void setUnpackedPath(String absolutePath) {
    	unpackedPath = absolutePath;		
	}

	public String getUnpackedPath() {
    	return unpackedPath;		
	}

    public boolean isApkFile() {
        // The comparison ignores case, so both "App.APK" and "app.apk" count as APK files.
        return getDestinationName().toLowerCase().endsWith(".apk");
    }

    public boolean isScript() {
        return getDestinationName().startsWith("|/");
    }

    public boolean isContinuation() {
        return continuationChunk;
    }

    @Override
    public String toString() {
        return "Chunk" +
                " [Offset: " + getOffset() +
                ", compressed: " + getCompressedLength() +
                ", uncompressed: " + getUncompressedLength() +
                ", destination: " + getDestinationName() +
                ", unpackedPath: " + unpackedPath +
                ", Flags: " + Integer.toHexString(flags) + "]";
    }

    /**
     * @return Returns whether this file or the whole package should be uninstalled upon uninstallation
     */
    public boolean isUninstallationDisabled() {
        // True when bit 0x80 is clear. For example, flags 0x84 gives false and flags 0x04 gives
        // true.
        return ((flags & 0x80) == 0);
    }

    /**
     * @return Returns whether installation should happen to the removable storage
     */
    public boolean hasInstallToExternalFlag() {
        // Tests bit 0x40.
        return (flags & 0x40) != 0;
    }

	/**
	 * @return Returns whether package should be run after installation
	 */
    public boolean isAutoRunEnabled() {    	
		// Tests bit 0x08.
		return isFlagSet(8);
	}

	/**
     * @return file offset within the archive
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @return compressed size of the entry
     */
    public int getCompressedLength() {
        return compressedLength;
    }

    /**
     * @return uncompressed size of the entry
     */
    public int getUncompressedLength() {
        return uncompressedLength;
    }

    /**
     * @return name and optionally the path of the file in the package archive
     */
    public String getDestinationName() {
        return destinationName;
    }

    public boolean isIncompleteChunk() {
        return incompleteChunk;
    }

    public int getIndex() {
        return index;
    }
}
