/*
 * Wraps java.io and Android platform calls for reading, copying, listing, deleting and creating
 * files, and for changing file modes and owners. copyFile first makes the destination's parent
 * folders through createDestinationDir and then streams the bytes in copyData. copyFolder walks a
 * tree and sends each file to copyFile. getFolderInfo builds a FolderInfo tree either one level
 * deep or fully. Mode and owner changes go through android.os.FileUtils.setPermissions, and they
 * report success only when that call returns 0.
 */
package net.quaritor.mobicontrol.environment;

import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.FolderInfo;
import net.quaritor.comm.FileInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileOps;
import net.quaritor.mobicontrol.util.FileRight;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;

import org.jetbrains.annotations.NotNull;

public class DefaultFileSystem implements FileSystem {
    /**
     * createTempFile names every temp file with this prefix; the null suffix there makes Java use
     * ".tmp".
     */
    private static final String TEMP_FILE_PREFIX = "mobi";

    private final Logger logger;

    @Inject
    public DefaultFileSystem(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public byte[] readFile(String certificateFile) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This is opened before the try, so a missing file throws FileNotFoundException before
        // anything needs closing.
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(certificateFile));

        try {
            int datum;

            while ((datum = reader.read()) >= 0) {
                baos.write(datum);
            }
        } finally {
            reader.close();
            baos.close();
        }
        return baos.toByteArray();
    }

    @Override
    public FileOps getFileOps(String name) {
        return new FileOps(new File(name));
    }

    @Override
    public File[] listFiles(final String folder, FilenameFilter filter) {
        File dir = new File(folder);
        // File.listFiles returns null, not an empty array, when the folder doesn't exist or isn't
        // a directory.
        return dir.listFiles(filter);
    }

    @Override
    public void grantReadAccess(String fileName) throws IOException {
        File file = new File(fileName);
        // Applies the RWXU_RWXG_RXO mode and ignores grantPermissions' boolean result, so a failed
        // chmod doesn't throw here.
        grantPermissions(file, FileRight.RWXU_RWXG_RXO);
    }

    @Override
    public void copyFile(final String sourceFilePath, final String destinationFilePath) throws IOException {
        logger.debug("[DefaultFileSystem][copyFile] - begin - sourceFilePath: '%s', destinationFilePath: '%s'", sourceFilePath, destinationFilePath);

        // The parent folder must exist before the output stream can be opened. A failed copy is
        // thrown.
        createDestinationDir(destinationFilePath);
        copyData(sourceFilePath, destinationFilePath);

        logger.debug("[DefaultFileSystem][copyFile] - end");
    }

    @Override
    public void copyFolder(File sourceLocation, File targetLocation) throws IOException {
        // Recurses depth-first; directories are made with mkdir, one level at a time, which works
        // because each parent is created before its children, while files go through copyFile,
        // which creates any missing parents.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (String aChildren : children) {
                copyFolder(new File(sourceLocation, aChildren),
                        new File(targetLocation, aChildren));
            }
        } else {
            copyFile(sourceLocation.getPath(), targetLocation.getPath());
        }
    }

    @Override
    public void deleteFolder(final File directory) {
        // Deletes children before the directory itself, since a non-empty folder can't be removed;
        // the results of delete are ignored.
        if (directory.exists()) {
            for (File f : directory.listFiles()) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
            directory.delete();
        }
    }

    @Override
    public String determineFileEncoding(final String fileName) throws IOException {
        return FileUtils.determineFileEncoding(fileName);
    }

    @Override
    public FolderInfo getFolderInfo(String strDir,
                                    boolean recursive) throws IOException {
        // A missing path or a plain file gives an empty FolderInfo for strDir rather than an
        // error.
        FolderInfo list = new FolderInfo(strDir);

        File directory = new File(strDir);

        if (!directory.exists() || !directory.isDirectory())
            return list;

        String[] files = directory.list();
        if (files != null) {
            for (String strFile : files) {
                // The name is appended directly, so strDir must end with a separator: "/sdcard/"
                // plus "a.txt" gives "/sdcard/a.txt".
                String fullFileName = strDir + strFile;
                if (FileUtils.isDirectory(fullFileName)) {
                    // With recursive set, each subfolder is filled by a nested call; otherwise
                    // it's added as an empty FolderInfo, and in both cases its path gets a
                    // trailing separator so the next level can concatenate.
                    list.add(recursive ? getFolderInfo(strDir
                            + FileUtils.addTrailingPathSeparator(strFile),
                            recursive) : new FolderInfo(strDir
                            + FileUtils.addTrailingPathSeparator(strFile)));
                } else {
                    list.add(FileInfo.getFileInfo(fullFileName));
                }
            }
        }

        return list;
    }

    @Override
    public boolean grantPermissions(@NotNull File file, @NotNull FileRight mode) {
        logger.debug("[%s][grantPermissions] - new permission %s.", me(), mode);

        int perm = mode.getPermission();
        String path = file.getAbsolutePath();

        logger.debug("[%s][grantPermissions] - chmod %d %s.", me(), perm, path);
        // Passes -1 for both uid and gid; true means the platform call returned 0.
        return android.os.FileUtils.setPermissions(path, perm, -1, -1) == 0;
    }

    @Override
    public boolean grantOwnership(@NotNull File file, @NotNull String owner) {
        // The same name is looked up as both user and group.
        int uid = android.os.Process.getUidForName(owner);
        int gid = android.os.Process.getGidForName(owner);
        String path = file.getAbsolutePath();

        return grantOwnership(path, uid, gid);
    }

    @Override
    public boolean grantOwnership(final String path, final int uid, final int gid) {
        logger.debug("[%s][grantPermissions] chown %d:%d '%s'", me(), uid, gid, path);
        // Passes -1 as the mode and applies uid and gid as the owner.
        return android.os.FileUtils.setPermissions(path, -1, uid, gid) == 0;
    }

    @Override
    public File createTempFile(final String path) throws IOException {
        // The file is created inside the folder given by path, which must already exist.
        return File.createTempFile(TEMP_FILE_PREFIX, null, new File(path));
    }

    private void createDestinationDir(final String destinationFilePath) {
        final File destinationFile = new File(destinationFilePath);
        final File parentFile = destinationFile.getParentFile();

        // getParentFile is null for a bare file name, and nothing is created then; a failed mkdirs
        // is only logged, so the FileOutputStream in copyData then throws.
        if (parentFile != null && !parentFile.exists()) {
            logger.debug("[DefaultFileSystem][createDestinationDir] - target file parent folder doesn't exist - '%s' - creating.", parentFile);

            if (!parentFile.mkdirs()) {
                logger.error("[DefaultFileSystem][createDestinationDir] - failed to create parent folder - '%s'", parentFile);
            }
        }
    }

    private void copyData(final String sourceFilePath, final String destinationFilePath) throws IOException {
        logger.debug("[%s][copyData] - begin - sourceFilePath: '%s', destinationFilePath: '%s'", me(), sourceFilePath, destinationFilePath);

        InputStream input = null;
        OutputStream output = null;

        try {
            input = new BufferedInputStream(new FileInputStream(sourceFilePath));
            output = new BufferedOutputStream(new FileOutputStream(destinationFilePath));

            // An existing destination file is overwritten, because FileOutputStream truncates it.
            IOUtils.copyStream(input, output);
        } catch (IOException e) {
            logger.error("[%s][copyData] - failed - %s", me(), e);
            // The exception is logged and then rethrown, so copyFile's caller still sees the
            // failure.
            throw e;
        } finally {
            // Both streams are closed even after a failure; closing output also flushes its
            // buffered bytes to the destination.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        logger.debug("[%s][copyData] - end", me());
    }

    private String me() {
        // Uses the runtime class, so a subclass logs under its own name.
        return getClass().getSimpleName();
    }

}
