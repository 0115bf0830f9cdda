/*
 * Reads the package directory bytes when they are stored uncompressed, taking the byte count from
 * the uncompressed length in FormatVersion and reading from the file's current position.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.macro.MacroReplacer;

/**
 * Represents uncompressed package contents
 */
class UncompressedPackageDirectory extends PackageDirectory {
    UncompressedPackageDirectory(RandomAccessFile pcgFile, FormatVersion formatVersion, Environment fileSystem,
            MacroReplacer macroReplacer) {
        super(pcgFile, formatVersion, fileSystem, macroReplacer);
    }

    @Override
    public byte[] readDirectory(RandomAccessFile pcgFile) throws IOException, DataFormatException {
        int length = getFormatVersion().getUncompressedLength();
        long remaining = pcgFile.length() - pcgFile.getFilePointer();
        // The length is checked against the bytes left after the current position before the
        // buffer is allocated, so a corrupt header cannot request an array larger than the file.
        if (length < 0 || length > remaining) {
            throw new DataFormatException("Invalid directory length: " + length);
        }
        byte[] buffer = new byte[length];
        pcgFile.read(buffer);
        return buffer;
    }
}
