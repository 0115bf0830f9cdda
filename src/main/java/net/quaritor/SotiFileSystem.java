package net.quaritor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * File deletions by path or by a '*'/'?' mask in the last path segment, e.g. "/sdcard/logs/*.txt".
 */
public final class SotiFileSystem {

    private SotiFileSystem() {
    }

    /**
     * Accepts names whose last segment matches the mask's last segment; the name may be a full path.
     */
    public static class FilenameFilterImpl implements FilenameFilter {
        private final Pattern mask;

        public FilenameFilterImpl(final String pathWithMask) {
            final String wildcard = new File(pathWithMask).getName();
            mask = Pattern.compile(Pattern.quote(wildcard).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"),
                    Pattern.CASE_INSENSITIVE);
        }

        @Override
        public boolean accept(final File dir, final String name) {
            return mask.matcher(new File(name).getName()).matches();
        }
    }

    public static void deleteFilesByMask(final String pathWithMask) throws IOException {
        final File folder = new File(pathWithMask).getParentFile();
        final File[] files = folder == null ? null : folder.listFiles(new FilenameFilterImpl(pathWithMask));
        if (files == null) {
            throw new IOException("Folder not found: " + pathWithMask);
        }
        for (final File file : files) {
            if (file.isFile() && !file.delete()) {
                throw new IOException("Cannot delete " + file.getPath());
            }
        }
    }

    public static void deleteFile(final String path) throws IOException {
        final File file = new File(path);
        if (!file.isFile() || !file.delete()) {
            throw new IOException("Cannot delete file " + path);
        }
    }

    public static void deleteEmptyFolder(final String path) throws IOException {
        final File folder = new File(path);
        if (!folder.isDirectory() || !folder.delete()) {
            throw new IOException("Cannot delete folder " + path);
        }
    }
}
