/*
 * File filter that matches a file name against a DOS-style wildcard mask, optionally rejecting
 * anything that is not a directory.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

class FileWildcardFilter implements FileFilter {

    private final Pattern sourceFileMask;
    private boolean directoriesOnly;

    /**
     * Returns this so it can be chained after the constructor, as in new
     * FileWildcardFilter("*.*").directoriesOnly(true).
     */
    public FileWildcardFilter directoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
        return this;
    }

    public FileWildcardFilter(String wildcard) {
        String regex = wildcardToRegex(wildcard);
        this.sourceFileMask = Pattern.compile(regex);
        this.directoriesOnly = false;
    }

    private static String wildcardToRegex(String name) {
        // Converts the ? and * wildcards to their regex equivalents; *.* matches every name, as
        // FileSystemObject's ALL_FILES_WILDCARD expects.
        if ("*.*".equals(name)) {
            return ".*";
        }
        StringBuilder regex = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c == '?') {
                regex.append('.');
            } else if (c == '*') {
                regex.append(".*");
            } else {
                // Every other character is quoted so dots and regex symbols match literally.
                // "*.log" matches "app.log" but not "app.log.1", since matches() needs the whole
                // name to fit.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }

    @Override
    public boolean accept(File file) {
        if (directoriesOnly && !file.isDirectory()) {
            return false;
        }

        return sourceFileMask.matcher(file.getName()).matches();
    }
}
