/*
 * Contract for file operations: reading a whole file into bytes, listing, copying and deleting
 * files and folders, detecting encoding, building FolderInfo trees, and changing modes and owners.
 * Copies and reads report failures through IOException, while grantPermissions and both
 * grantOwnership methods report failure through a false return.
 */
package net.quaritor.mobicontrol.environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.quaritor.FolderInfo;
import net.quaritor.mobicontrol.util.FileOps;
import net.quaritor.mobicontrol.util.FileRight;

public interface FileSystem {
    byte[] readFile(String certificateFile) throws IOException;

    FileOps getFileOps(String name);

    File[] listFiles(final String folder, FilenameFilter filenameFilter);

    void grantReadAccess(String filePath) throws IOException;

    void copyFile(final String sourceFilePath, final String destinationFilePath) throws IOException;

    void copyFolder(File source, File destination) throws IOException;

    void deleteFolder(final File directory);

    String determineFileEncoding(final String fileName) throws IOException;

    FolderInfo getFolderInfo(String strDir, boolean recursive) throws IOException;

    boolean grantPermissions(File file, FileRight mode);

    boolean grantOwnership(File file, String user);

    /**
     * Takes numeric ids rather than a name.
     */
    boolean grantOwnership(String path, int user, int group);

    File createTempFile(final String path) throws IOException;
}
