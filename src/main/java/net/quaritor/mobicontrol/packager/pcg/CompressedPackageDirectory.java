/*
 * Reads the package directory when FormatVersion reports a compressed header. It reads
 * getCompressedLength bytes from the file's current position and inflates them with
 * java.util.zip.Inflater into a buffer of getUncompressedLength bytes. PackageDirectory then
 * parses that buffer.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.macro.MacroReplacer;

/**
 * Directory for compressed packages (more common).
 *
 */
class CompressedPackageDirectory extends PackageDirectory {

    CompressedPackageDirectory(RandomAccessFile pcgFile, FormatVersion formatVersion, Environment fileSystem, MacroReplacer macroReplacer) {
        super(pcgFile, formatVersion, fileSystem, macroReplacer);
    }

    @Override
    public byte[] readDirectory(RandomAccessFile pcgFile) throws IOException, DataFormatException {
        byte[] compressedData = new byte[getFormatVersion().getCompressedLength()];
        pcgFile.read(compressedData);

        // uncompress the data
        Inflater inflater = new Inflater();
        inflater.setInput(compressedData);

        // The output buffer is sized to the declared uncompressed length, so inflate writes at
        // most that many bytes.
        byte[] buffer = new byte[getFormatVersion().getUncompressedLength()];

        inflater.inflate(buffer);
        // end releases the Inflater's native resources once the single inflate call has returned.
        inflater.end();
        return buffer;
    }
}
