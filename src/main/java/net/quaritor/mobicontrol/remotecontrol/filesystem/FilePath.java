/*
 * Turns slash-separated path strings into a canonical form and splits one into its parent path and
 * final name. normalizeFilePath rewrites backslashes and double forward slashes to File.separator,
 * forces one leading separator and drops a trailing one. fromString then splits at the last
 * separator and treats the lone separator as the root.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.security.InvalidParameterException;

final class FilePath {
    private static final String BACK_SLASH_SEPARATOR = "\\";
    private static final String DOUBLE_FORWARD_SLASH_SEPARATOR = "//";
    private static final String EMPTY_NAME = "";
    private final String name;
    private final String path;


    private FilePath(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Assuming '/' as File.separator, "dir\\sub\\" becomes "dir/sub/", then "/dir/sub/", then
     * "/dir/sub".
     */
    public static String normalizeFilePath(String src) {
        String normalizedPath = src.replace(BACK_SLASH_SEPARATOR,File.separator);
        return removeTrailingSeparator(addLeadingSeparator(normalizedPath.replace(DOUBLE_FORWARD_SLASH_SEPARATOR,
                File.separator)));
    }

    private static String addLeadingSeparator(String normalizedPath) {
        return !normalizedPath.startsWith(File.separator) ? File.separator + normalizedPath : normalizedPath;
    }

    private static String removeTrailingSeparator(String normalizedPath) {
        // The length check keeps the root "/" intact instead of reducing it to an empty string.
        return normalizedPath.endsWith(File.separator) && normalizedPath.length() > 1 ?
                normalizedPath.substring(0, normalizedPath.length() - 1) : normalizedPath;
    }

    private static boolean isRoot(String path) {
        return path.equalsIgnoreCase(File.separator);
    }

    public static FilePath fromString(String path) {
        if (path == null || path.length() == 0) {
            throw new InvalidParameterException("Invalid path parameter. path = " + path);
        }

        FilePath result;
        if (isRoot(path)) {
            result = new FilePath(EMPTY_NAME, path);
        } else {
            // For "/a/b.txt" the split gives name "b.txt" and path "/a"; for "/a" the parent is
            // empty and becomes "/". A path with no separator makes substring(0, -1) throw
            // StringIndexOutOfBoundsException, so input needs a separator, as normalizeFilePath
            // output always has.
            int lastSeparatorPosition = path.lastIndexOf(File.separator);
            String parsedName = path.substring(lastSeparatorPosition + 1, path.length());
            String parsedPath = path.substring(0, lastSeparatorPosition);

            if (parsedPath.isEmpty()) {
                parsedPath = File.separator;
            }

            result = new FilePath(parsedName, parsedPath);
        }

        return result;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
