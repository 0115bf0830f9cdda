/*
 * Describes a PCG format header: the version, type flags (0x01 compressed, 0x02 encrypted) and the
 * directory's uncompressed and compressed lengths. From the lengths it derives the size of the
 * version record. getHeaderSize adds the compressed length to that size, and PackageDirectory uses
 * the total as the base for every chunk offset.
 */
package net.quaritor.mobicontrol.packager.pcg;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;

/**
 * Holds PCG format version information.
 *
 */
final class FormatVersion {
    @VisibleForTesting
    static final int FORMAT_TYPE_COMPRESSED = 0x01;
    @VisibleForTesting
    static final int FORMAT_TYPE_ENCRYPTED = 0x02;

    static final int FORMAT_SMALL_SIZE = 6;
    static final int FORMAT_LARGE_SIZE = 14;

    private final int version;
    private final int typeFlags;
    private final int uncompressedLength;
    private final int compressedLength;
    private final int versionSize;

    FormatVersion(int version, int typeFlags, int uncompressedLength, int compressedLength) {
        this.version = version;
        this.typeFlags = typeFlags;
        this.uncompressedLength = uncompressedLength;
        this.compressedLength = compressedLength;
        // The large record size applies only when both lengths are equal and above 65535. For
        // example, 70000/70000 gives 14, while 70000/30000 and 500/500 both give 6.
        versionSize = uncompressedLength == compressedLength && (compressedLength > 65535) ? FORMAT_LARGE_SIZE : FORMAT_SMALL_SIZE;
    }

    public boolean isCompressed() {
        return (getTypeFlags() & FORMAT_TYPE_COMPRESSED) != 0;
    }

    public boolean isEncrypted() {
        return (getTypeFlags() & FORMAT_TYPE_ENCRYPTED) != 0;
    }

    public int getVersion() {
        return version;
    }

    public int getTypeFlags() {
        return typeFlags;
    }

    public int getUncompressedLength() {
        return uncompressedLength;
    }

    public int getCompressedLength() {
        return compressedLength;
    }

    public int getHeaderSize() {
        // For example, the 6-byte record with a compressed length of 300 gives 306, so a chunk at
        // offset 10 starts at file position 316.
        return versionSize + compressedLength;
    }

    public boolean isHeaderCompressed() {
        // A compressed package with the 14-byte record reports false here, so createDirectory
        // picks the uncompressed directory reader.
        return isCompressed() && (versionSize == FORMAT_SMALL_SIZE);
    }
}
