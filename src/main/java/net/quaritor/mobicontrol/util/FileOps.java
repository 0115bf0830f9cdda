package net.quaritor.mobicontrol.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File operations on one path, behind an object that the file system hands out.
 */
public class FileOps {
    private final File file;

    public FileOps(final File file) {
        Assert.notNull(file, "file parameter can't be null.");
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getParent() {
        return file.getParent();
    }

    public File getParentFile() {
        return file.getParentFile();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /**
     * An empty array when the path is not a readable directory.
     */
    public FileOps[] listFiles(final FilenameFilter filter) {
        final File[] files = file.listFiles(filter);
        if (files == null) {
            return new FileOps[0];
        }
        final FileOps[] result = new FileOps[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new FileOps(files[i]);
        }
        return result;
    }
}
