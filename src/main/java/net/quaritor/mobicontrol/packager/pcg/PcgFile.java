/*
 * Opens a package file read-only and parses its directory inside the constructor. The constructor
 * reads a format preamble first and passes it to PackageDirectory.createDirectory, so a
 * constructed PcgFile always has a directory. extractFiles writes each chunk into a single output
 * folder and records the written path on the chunk. The script getters later read back those
 * recorded paths. The underlying RandomAccessFile stays open until end() is called.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

public class PcgFile {
    static final int MAX_HEADER_SIZE = 0xFFFF;

    /**
     * Script chunks carry destination names that start with this prefix; the five fixed names
     * below are the lifecycle scripts.
     */
    static final String SCRIPT_ID_STRING = "|/";
    static final String PRE_INSTALL_SCRIPT = SCRIPT_ID_STRING + "prei.cmd";
    static final String POST_INSTALL_SCRIPT = SCRIPT_ID_STRING + "posti.cmd";
    static final String PRE_UNINSTALL_SCRIPT = SCRIPT_ID_STRING + "preu.cmd";
    static final String POST_UNINSTALL_SCRIPT = SCRIPT_ID_STRING + "postu.cmd";
    static final String MAIN_SCRIPT = SCRIPT_ID_STRING + "main.cmd";

    /**
     * Holds the fixed lifecycle script names, which getUserScripts filters out so that only other
     * script chunks remain.
     */
    static final Set<String> SPECIAL_SCRIPTS = new HashSet<String>();

    static {
        SPECIAL_SCRIPTS.add(PRE_INSTALL_SCRIPT);
        SPECIAL_SCRIPTS.add(POST_INSTALL_SCRIPT);
        SPECIAL_SCRIPTS.add(PRE_UNINSTALL_SCRIPT);
        SPECIAL_SCRIPTS.add(POST_UNINSTALL_SCRIPT);
        SPECIAL_SCRIPTS.add(MAIN_SCRIPT);
    }

    private final String packageFileName;
    private final Environment environment;
    private final Logger logger;
    private final MacroReplacer macroReplacer;

    private final RandomAccessFile randomAccessFile;
    /**
     * Assigned once by readDirectory during construction; it is not final because a helper method
     * assigns it.
     */
    private PackageDirectory directory;

    public PcgFile(String packageFileName, Environment environment, Logger logger, MacroReplacer macroReplacer)
            throws IOException, PackageException {
        this.packageFileName = packageFileName;
        this.environment = environment;
        this.logger = logger;
        // The file must be opened before readDirectory runs, since parsing starts at the file's
        // current position, the start.
        this.randomAccessFile = new RandomAccessFile(packageFileName, "r");
        this.macroReplacer = macroReplacer;
        readDirectory();
    }

    public String getFileName() {
        return packageFileName;
    }

    private void readDirectory() throws PackageException, IOException {
        FormatVersion formatVersion = readFormatVersion(randomAccessFile);
        try {
            // A DataFormatException from directory parsing is rewrapped as a PackageException, so
            // callers see only IOException or PackageException.
            directory = PackageDirectory.createDirectory(randomAccessFile, formatVersion, environment, macroReplacer);
        } catch (DataFormatException e) {
            throw new PackageException("Data format exception", e);
        }
    }

    public PackageHeader getHeaders() {
        return directory.getHeader();
    }

    public void end() {
        IOUtils.closeQuietly(randomAccessFile);
    }

    /**
     * Reads a signed byte for the version, a byte for the flag, and two unsigned shorts for the
     * uncompressed and compressed directory lengths. When both shorts are 0, two 32-bit ints
     * follow instead, which allows lengths above 0xFFFF, for example 70000 and 30000. Because
     * those ints may be negative, negative lengths are rejected.
     */
    private static FormatVersion readFormatVersion(RandomAccessFile file) throws PackageException, IOException {
        int version = file.readByte();
        int flag = file.readByte();
        int ucLength = file.readUnsignedShort();
        int cLength = file.readUnsignedShort();
        if (ucLength == 0x00 && cLength == 0x00) { // lengths follow as full ints
            ucLength = file.readInt();
            cLength = file.readInt();
        }
        if (ucLength < 0 || cLength < 0) {
            throw new PackageException("Invalid package directory length");
        }
        FormatVersion result = new FormatVersion(version, flag, ucLength, cLength);

        // Only format version 1 is accepted; any other leading byte aborts the parse.
        if (result.getVersion() != 1) {
            throw new PackageException("Invalid package version: " + result.getVersion());
        }

        return result;
    }

    /**
     * Extract package data files to a destination directory.
     * 
     * @param outPath
     *            path to extraction directory.
     * @throws java.io.IOException
     */
    public void extractFiles(String outPath) throws IOException, PackageException {
        // The result of mkdirs is ignored, so an already existing directory is fine.
        new File(outPath).mkdirs();

        for (Chunk file : directory.getAllFiles()) {
            // Only the base name of the destination is kept, so subfolders are flattened; two
            // chunks with the same base name map to one path, and the later write replaces the
            // earlier file.
            String outputFilePath = constructOutputFileName(file, outPath);
            // The path is recorded before writing, so the script getters return it even when a
            // script fails to extract and is only logged.
            file.setUnpackedPath(outputFilePath);

            createParentFolder(outputFilePath);
            writeChunksToFile(file, outputFilePath);
        }
    }

    /**
     * A corrupt script chunk is logged and extraction continues, possibly leaving a partial file,
     * while a corrupt non-script chunk aborts with a PackageException. The stream is closed in
     * both cases.
     */
    private void writeChunksToFile(Chunk dirItem, String outputFilePath) throws IOException, PackageException {
        FileOutputStream fos = new FileOutputStream(outputFilePath);
        try {
            directory.writeFileToStream(dirItem, fos);
        } catch (DataFormatException e) {
            if (!dirItem.isScript()) {
                throw new PackageException(e);
            }
            logger.error("[PcgFile][extractFiles] Cannot extract script, package installation will continue", e);
        } finally {
            fos.close();
        }
    }

    private static boolean createParentFolder(String outputFilePath) {
        File outputFile = new File(outputFilePath);
        // mkdirs returns false when the folder already exists; callers ignore the result.
        return outputFile.getParentFile().mkdirs();
    }

    private static String constructOutputFileName(Chunk dirItem, String outPath) {
        // The destination name is normalised to a Unix-style path before File.getName takes its
        // last path component.
        File desiredPath = new File(FileUtils.makeProperUnixPath(dirItem.getDestinationName()));

        return Joiner.on(File.separator).noDuplicateDelimiters().join(outPath, desiredPath.getName());
    }

    /**
     * Central method for getting file names of all scripts
     * 
     * @return unpacked path of the script or null in case there is no such script
     */
    private String getScriptFileName(String scriptName) {
        // Returns the recorded unpacked path of the first script whose destination name matches
        // exactly, or null if no script matches.
        for (Chunk script : directory.getScriptFiles()) {
            if (script.getDestinationName().equals(scriptName)) {
                return script.getUnpackedPath();
            }
        }
        return null;
    }

    public String getPreinstallScriptFileName() {
        return getScriptFileName(PcgFile.PRE_INSTALL_SCRIPT);
    }

    public String getPostinstallScriptFileName() {
        return getScriptFileName(PcgFile.POST_INSTALL_SCRIPT);
    }

    public String getMainScriptFileName() {
        return getScriptFileName(PcgFile.MAIN_SCRIPT);
    }

    public String getPreUninstallScriptFileName() {
        return getScriptFileName(PcgFile.PRE_UNINSTALL_SCRIPT);
    }

    public String getPostUninstallScriptFileName() {
        return getScriptFileName(PcgFile.POST_UNINSTALL_SCRIPT);
    }

    /**
     * Builds a new list on each call and keeps script chunks in the order the directory returns
     * them.
     */
    public List<Chunk> getUserScripts() {
        List<Chunk> userScripts = new LinkedList<Chunk>();

        for (Chunk chunk : directory.getScriptFiles()) {
            if (!SPECIAL_SCRIPTS.contains(chunk.getDestinationName())) {
                userScripts.add(chunk);
            }
        }

        return userScripts;
    }

    /**
     * Reports the header's format version, which is "1.0" when wrapver is absent.
     */
    public String getVersion() {
        return directory.getHeader().getVersion();
    }

    public PackageDirectory getDirectory() {
        return directory;
    }

    public String getPackageVersion() {
        return directory.getHeader().getPackageVersion();
    }

}
