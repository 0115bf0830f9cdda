/*
 * Parses a PCG package's directory and reads file contents from it. createDirectory picks the
 * compressed or uncompressed reader from FormatVersion.isHeaderCompressed and immediately calls
 * readPackageFile. That call gets the directory bytes from the subclass's readDirectory, then
 * parses the header string and the chunk records. The list queries filter those chunks into plain
 * files, APKs, scripts or all starting chunks. A file's data is read by collecting its starting
 * chunk and following continuations. For each chunk, the reader seeks to header size plus offset,
 * reads the compressed bytes, XOR-decrypts them if the package is encrypted and inflates them if
 * it is compressed. The class also checks platform, CPU and OS compatibility and free storage.
 */
package net.quaritor.mobicontrol.packager.pcg;

import android.os.StatFs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.packager.exception.PackageCPUException;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.exception.PackagePlatformException;
import net.quaritor.mobicontrol.packager.exception.PackageVersionException;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * Access PCG file directory in the way one can get files and scripts from it.
 *
 */
public abstract class PackageDirectory {

	/**
	 * Used only to locate the storage folder in checkAvailableMemory.
	 */
	private final Environment environment;

    public static PackageDirectory createDirectory(RandomAccessFile pcgFile, FormatVersion formatVersion, Environment fileSystem,
                                                   MacroReplacer macroReplacer) throws DataFormatException, IOException, PackageException {
        PackageDirectory directory;
        if (formatVersion.isHeaderCompressed()) {
            directory = new CompressedPackageDirectory(pcgFile, formatVersion, fileSystem, macroReplacer);
        } else {
            directory = new UncompressedPackageDirectory(pcgFile, formatVersion, fileSystem, macroReplacer);
        }

        // Parsing happens here, so every query on a directory made by this factory sees a filled
        // chunk list and header.
        directory.readPackageFile();
        return directory;
    }

    @VisibleForTesting
    static final byte PC_STATIC_CODE = (byte) 0x95;

    private final RandomAccessFile pcgFile;
    private final FormatVersion formatVersion;
    /**
     * Null until parseDirectory runs. Records are appended in order, so a chunk's list position
     * equals its getIndex, which getFileChunks relies on.
     */
    private List<Chunk> directory;
    private PackageHeader packageHeader;

    private final MacroReplacer macroReplacer;

    protected PackageDirectory(RandomAccessFile pcgFile, FormatVersion formatVersion, Environment fileSystem, MacroReplacer macroReplacer) {
        this.pcgFile = pcgFile;
        this.formatVersion = formatVersion;
        this.environment = fileSystem;
        this.macroReplacer = macroReplacer;
    }

    public void readPackageFile() throws IOException, PackageException, DataFormatException {
        byte[] buffer = readDirectory(pcgFile);
        parseDirectory(buffer);
    }

    protected FormatVersion getFormatVersion() {
        return formatVersion;
    }

    public List<Chunk> getFiles() {
        // Excludes continuations, APKs and scripts, leaving the files that PackageUninstaller
        // deletes one by one.
        return FIterable.of(directory).filter(new IsPlainFileFunctor()).toList();
    }

    public List<Chunk> getAllFiles() {
        // The functor returns true for non-continuations, so this keeps every starting chunk,
        // including APKs and scripts.
        return FIterable.of(directory).filter(new IsContinuationFunctor()).toList();
    }

    public List<Chunk> getApkFiles() {
        return FIterable.of(directory).filter(new IsApkFileFunctor()).toList();
    }

    public List<Chunk> getScriptFiles() {
        return FIterable.of(directory).filter(new IsScriptFileFunctor()).toList();
    }

    /**
     * Chunks are written in directory order, so the pieces of one file are concatenated in
     * sequence. Each piece is decoded separately by readChunkData.
     */
    public void writeFileToStream(Chunk startingChunk, OutputStream stream) throws IOException, DataFormatException {
        List<Chunk> chunks = getFileChunks(startingChunk);
        for (Chunk chunk : chunks) {
            stream.write(readChunkData(chunk));
        }
    }

    /**
     * Returns the list of chunks for a specified file.
     *
     * @param startingChunk entry starting chunk
     * @return chunks of the file, including continuations
     * @throws IOException
     */
    public List<Chunk> getFileChunks(Chunk startingChunk) throws IOException {
        List<Chunk> result = new ArrayList<Chunk>();
        result.add(startingChunk);
        Chunk dirItem = startingChunk;

        // A continuation passed in is returned alone, with no seek.
        if (!dirItem.isContinuation()) {
            pcgFile.seek(formatVersion.getHeaderSize() + dirItem.getOffset());
            int i = dirItem.getIndex();
            // Walks forward while the current chunk is incomplete. For example, if chunk 3 is
            // followed by continuations 4 and 5, then chunks 3 and 4 are marked incomplete, and
            // the result is [3, 4, 5].
            while (dirItem.isIncomplete()) {
                i++;
                dirItem = directory.get(i);
                result.add(dirItem);
            }
        }
        return result;
    }

    /**
     * Returns total file size for the file represented by starting chunk.
     *
     * @param startingChunk entry starting chunk
     * @return file size (in undecompressed form)
     * @throws IOException
     */
    public int getFileUncompressedSize(Chunk startingChunk) throws IOException {
        // Adds up the pieces' uncompressed lengths. For example, chunks of 65535 and 1000 bytes
        // give 66535.
        List<Chunk> chunks = getFileChunks(startingChunk);
        int result = 0;
        for (Chunk chunk : chunks) {
            result += chunk.getUncompressedLength();
        }
        return result;
    }

    public PackageHeader getHeader() {
        return packageHeader;
    }

    private byte[] readChunkData(Chunk chunk) throws IOException, DataFormatException {
        // Chunk offsets are relative to the end of the header, so the header size is added to
        // reach the file position.
        pcgFile.seek(formatVersion.getHeaderSize() + chunk.getOffset());

        byte[] cbuffer = new byte[chunk.getCompressedLength()];
        pcgFile.read(cbuffer);

        if (formatVersion.isEncrypted()) {
            // Decryption comes before inflating because the stored bytes are the XORed compressed
            // stream. With dyncode false, the key is always PC_STATIC_CODE.
            decrypt((byte) 0, cbuffer, false);
        }

        byte[] result;
        if (formatVersion.isCompressed()) {
            // The output is sized to this chunk's uncompressed length only, not to the whole file.
            result = new byte[chunk.getUncompressedLength()];
            Inflater inflater = new Inflater();
            inflater.setInput(cbuffer);
            inflater.inflate(result);
            inflater.end();
        } else {
            result = cbuffer;
        }

        return result;
    }

    private void parseDirectory(byte[] data) throws IOException {
        SotiDataBuffer buffer = new SotiDataBuffer(data, 0, data.length);

        String strHeader = buffer.readString();
        // The header string comes first in the directory. It supplies the chunk count and the
        // platform data checked against the device's OS release.
        packageHeader = new PackageHeader(strHeader, OsVersion.getVersionRelease());

        int numberOfPackets = packageHeader.getNumberOfChunks();
        directory = new ArrayList<Chunk>(numberOfPackets);

        int i = 0;
        try {
            while (i < numberOfPackets) {
                Chunk chunk = Chunk.make(buffer, i, macroReplacer);
                if (chunk.isContinuation()) {
                    // A continuation marks the chunk just before it as incomplete, which links the
                    // pieces for getFileChunks.
                    directory.get(i - 1).setIncomplete(true);
                }

                directory.add(chunk);
                i++;
            }
        } catch (IOException ignored) {
            // ignore I/O exception as it means the directory is over
        }
    }

    private static void decrypt(final byte code, byte[] buffer, boolean dyncode) {
        // With dyncode true, the key is code XOR PC_STATIC_CODE. With dyncode false, code is
        // ignored. XOR with the same key both encrypts and decrypts.
        byte dyncode_val = dyncode ? (byte) (code ^ PC_STATIC_CODE) : PC_STATIC_CODE;
        int len = buffer.length;
        for (int i = 0; i < len; i++) {
            buffer[i] ^= dyncode_val;
        }
    }

    protected abstract byte[] readDirectory(RandomAccessFile pcgFile) throws IOException, DataFormatException;

    /**
     * Check whether package version/platform/CPU is compatible with
     * the current operation system type and version.
     *
     * @throws PackageException if any of the current parameters are not compatible with the supplied
     *                          package.
     */

    public void checkPackageOSVersion() throws PackageException {
        // Checks platform, then CPU, then OS version. The first mismatch throws its own
        // PackageException subclass.
        if (!packageHeader.isSupportedPlatform()) {
            throw new PackagePlatformException("Unsupported platform: " + packageHeader.getPlatform());
        }

        if (!packageHeader.isSupportedCpu()) {
            throw new PackageCPUException("Unsupported processor: " + packageHeader.getProcessor());
        }

        if (!packageHeader.isSupportedVersion()) {
            throw new PackageVersionException("Unsupported version: " + packageHeader.getOsVersion());
        }
    }

    /**
     * Counts only APK files, by their full uncompressed size across all chunks.
     */
    public long getInternalStorageRequirements() throws IOException {
        long size = 0;
        for (Chunk dirItem : getApkFiles()) {
            size += getFileUncompressedSize(dirItem);
        }
        return size;
    }

    public boolean checkAvailableMemory() throws IOException {
        final StatFs dataFs = new StatFs(environment.getStorageFolder());
        // Widening to long before multiplying keeps large volumes from overflowing int. For
        // example, 3,000,000 blocks of 4096 bytes give 12,288,000,000.
        long available = dataFs.getAvailableBlocks();
        available *= dataFs.getBlockSize();

        long required = getInternalStorageRequirements() + getRequiredExtraSpace();
        // Strictly greater: available space equal to the requirement fails the check.
        return available > required;
    }

	public long getRequiredExtraSpace() {
		// A header with no extra size contributes 0.
		Long extrasize = getHeader().getExtraSize();
    	if(extrasize == null) {
    		return 0;
    	}else {
    		return extrasize.longValue();	
    	}
	}

    /**
     * Despite its name, this functor returns true for chunks that are not continuations.
     */
    private static final class IsContinuationFunctor implements F<Boolean, Chunk> {
        @Override
        public Boolean f(Chunk chunk) {
            return !chunk.isContinuation();
        }
    }

    private static final class IsPlainFileFunctor implements F<Boolean, Chunk> {
        @Override
        public Boolean f(Chunk chunk) {
            // Keeps only starting chunks that are neither APKs nor "|/" scripts.
            return !chunk.isContinuation() && !chunk.isApkFile() && !chunk.isScript();
        }
    }

    private static final class IsScriptFileFunctor implements F<Boolean, Chunk> {
        @Override
        public Boolean f(Chunk chunk) {
            return chunk.isScript();
        }
    }

    private static final class IsApkFileFunctor implements F<Boolean, Chunk> {
        @Override
        public Boolean f(Chunk chunk) {
            return chunk.isApkFile();
        }
    }
}
