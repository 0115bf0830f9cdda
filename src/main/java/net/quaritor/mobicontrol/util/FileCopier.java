/*
 * Copies one file, or the files matching a wildcard mask, from a source path to a destination. The
 * constructor splits the source into a directory and a regex of file names, chooses between a
 * single-file target and a directory target, validates both, and builds the name filter; copy()
 * then uses those values. A null destFile selects the recursive directory copy; otherwise one file
 * is copied to destDirectory/destFile. All file access goes through the injected FileSystem.
 */
package net.quaritor.mobicontrol.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * Simple copy of multiple files utility.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class FileCopier {

    private final String sourceDirectory;
    private final String destDirectory;
    private final String sourceFiles;
    private final String destFile;

    private final FileMaskFilter filePatternChecker;
    private final FileSystem fileSystem;

    public FileCopier(final String sourcePath, final String destPath, final FileSystem fileSystem) throws IOException {
        this.fileSystem = fileSystem;

        FileOps source = fileSystem.getFileOps(sourcePath);
        FileOps destination = fileSystem.getFileOps(destPath);

        // A directory source copies everything, because ".*" matches every name.
        if (source.isDirectory()) {
            sourceDirectory = sourcePath;
            sourceFiles = ".*";
        } else {
            sourceDirectory = source.getParent();
            sourceFiles = wildcardToRegex(source.getName());
        }

        //Coping a single file(pattern="a.xml", path="xx/yy/zz.xml")
        //Coping multiple files into same directory(pattern="*.xml", path="xx/yy") or(pattern="*.xml", path="xx/yy/") or(pattern="a.xml", path="xx/yy/")
        //Coping multiple files into different directory(pattern="*.xml", path="").
        if (!source.isDirectory() && isSingleFile(source.getName())) {
            // A single source file goes into the destination as a folder when the destination
            // exists as a directory or ends with the separator. For source "a/x.xml" and destPath
            // "out/" this gives destDirectory "out/" and destFile "x.xml"; for destPath
            // "out/y.xml" it gives "out" and "y.xml".
            boolean dst = destination.exists() && destination.isDirectory();
            boolean dstSlash = destPath.endsWith(File.separator);
            boolean resultTargetAsDirectory = dst || dstSlash;
            if (resultTargetAsDirectory) {
                destDirectory = destPath;
                destFile = sourceFiles;//keep a source filename
            } else {
                destDirectory = destination.getParent();
                destFile = destination.getName();
            }
        } else {
            // Wildcard or directory sources always use the directory copy.
            destDirectory = destPath;
            destFile = null;
        }

        // Runs before the filter is compiled, so bad paths fail the constructor with IOException.
        checkPathCorrectness();

        filePatternChecker = new FileMaskFilter(sourceFiles);
    }

    public void copy() throws IOException {
        if (destFile == null) {
            copyDirectory(this.sourceDirectory, this.destDirectory);
        } else { // destFile != null
            copyFile();
        }
    }

    private void copyFile() throws IOException {
        // Creates the target folder first; the copy fails with IOException if it cannot be
        // created.
        tryCreateFolder(fileSystem
                .getFileOps(this.destDirectory));
        this.fileSystem.copyFile(Joiner.on(File.separator).join(this.sourceDirectory, this.sourceFiles), Joiner.on(File.separator).join(this.destDirectory, this.destFile));
    }

    private static void tryCreateFolder(FileOps desinationFolder) throws IOException {
        if (!desinationFolder.exists() && !desinationFolder.mkdirs()) {
            String template = "Cannot create folder '%s'";
            throw new IOException(String.format(template, desinationFolder.getAbsolutePath()));
        }
    }

    private void copyDirectory(final String sourceDirectory, final String destinationDirectory) throws IOException {
        FileOps source = this.fileSystem.getFileOps(sourceDirectory);

        // The filter passes every subdirectory plus the files whose names fully match the mask; a
        // null listing copies nothing.
        final FileOps[] files = source.listFiles(this.filePatternChecker);
        if (files != null) {
            for (FileOps file : files) {
                if (file.isDirectory()) {
                    // Each subdirectory is created, then copied recursively with the same mask, so
                    // the mask applies at every depth.
                    tryCreateFolder(fileSystem.getFileOps(Joiner.on(File.separator).join(destinationDirectory, file.getName())));
                    copyDirectory(file.getAbsolutePath(), Joiner.on(File.separator).join(destinationDirectory, file.getName()));
                } else {
                    String src = Joiner.on(File.separator).join(sourceDirectory, file.getName());
                    String dst = Joiner.on(File.separator).join(destinationDirectory, file.getName());
                    this.fileSystem.copyFile(src, dst);
                }
            }
        }
    }

    private static boolean isSingleFile(String path) {
        // A name without "*" or "?" counts as a single file name.
        return !path.contains("*") && !path.contains("?");
    }

    /**
     * Checks if path is correct. Creates destination folder if needed.
     *
     * @throws IOException
     */
    private void checkPathCorrectness() throws IOException {
        if (sourceDirectory == null) {
            throw new IOException("Incorrect source directory");
        }

        if (destDirectory == null) {
            throw new IOException("Incorrect destination directory");
        }

        FileOps source = fileSystem.getFileOps(sourceDirectory);
        FileOps destination = fileSystem.getFileOps(destDirectory);

        if (!source.exists()) {
            String template = "Source folder '%s' does not exist";
            throw new IOException(String.format(template, this.sourceDirectory));
        }

        // For a single file into a wildcard-free destination, the destination's parent folders are
        // created ahead of the copy.
        if (isSingleFile(destDirectory) && isSingleFile(sourceFiles)) {
            destination.getParentFile().mkdirs();
        }
        if (isSingleFile(sourceFiles) && destination.isDirectory()) {
            destination.mkdirs();
        }

        // A wildcard source cannot be copied onto a destination that already exists as a regular
        // file.
        if (!(isSingleFile(sourceFiles)) && isSingleFile(destDirectory) && destination.exists() && destination.isFile()) {
            throw new IOException("Cannot copy multiple files into single destination");
        }
    }

    private static String wildcardToRegex(final String wildcard) {
        // "?" becomes one character and "*" becomes any run, so "*.xml" turns into ".*.xml".
        return wildcard
                .replaceAll("\\.", "\\.")
                .replaceAll("\\?", ".")
                .replaceAll("\\*", ".*");
    }

    /**
     * Accepts a name only when the whole name matches the mask, and always accepts directories so
     * recursion can reach them.
     */
    private static final class FileMaskFilter implements FilenameFilter {
        private final Pattern sourceFileMask;

        private FileMaskFilter(final String sourceFileMask) {
            this.sourceFileMask = Pattern.compile(sourceFileMask);
        }

        @Override
        public boolean accept(final File dir, final String filename) {
            final File currentItem = new File(Joiner.on(File.separator).join(dir.getAbsolutePath(), filename));

            return currentItem.isDirectory() || sourceFileMask.matcher(filename).matches();
        }
    }
}
