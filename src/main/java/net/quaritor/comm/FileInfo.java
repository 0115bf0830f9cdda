package net.quaritor.comm;

import java.io.File;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * The Class FileInfo represent information about files.
 */
public class FileInfo {
    /**
     * Bit values follow the Win32 FILE_ATTRIBUTE_* layout and can be ORed together.
     */
    public static final int FILE_ATTRIBUTE_HIDDEN = 0x00000002;
    public static final int FILE_ATTRIBUTE_SYSTEM = 0x00000004;
    public static final int FILE_ATTRIBUTE_DIRECTORY = 0x00000010;
    public static final int FILE_ATTRIBUTE_READONLY = 0x00000001;
    public static final int FILE_ATTRIBUTE_NORMAL = 0x00000080;
    /**
     * All bits set (-1). Marks "no information", so it must be checked before testing any single
     * bit.
     */
    public static final int FILE_ATTRIBUTE_INVALID = 0xFFFFFFFF; // (DWORD)(-1)

    /**
     * Milliseconds, the unit of File.lastModified: a 2 second tolerance used by compare.
     */
    private static final int MIN_FILETIME_DIFF = 2000;

    /** The file name. */
    private String fileName = "";

    /** The file path. */
    private String filePath = "";

    /** The file attr. */
    private int fileAttr;

    /** The file size. */
    private long fileSize;

    /** The file modification time. */
    private long fileModificationTime;

    /** The file creation time. */
    private long fileCreationTime;

    /**
     * Null for instances built by readFromSettings. isFileExists and
     * isLastModificationTimeSupported need a non-null file.
     */
    private final File file;

    /**
     * Instantiates a new file info.
     */
    private FileInfo() {
        file = null;
    }

    /**
     * Instantiates a new file info.
     * 
     * @param fileNameAndPath the file name and path
     */
    public FileInfo(String fileNameAndPath) {
        file = new File(fileNameAndPath);
        this.fileName = file.getName();
        this.filePath = FileUtils.addTrailingPathSeparator(file.getParent());
    }

    /**
     * Instantiates a new file info.
     * 
     * @param fileName the file name
     * @param fileAttr the file attr
     * @param fileSize the file size
     * @param lastWriteTime the last write time
     * @param fileCreateTime the file create time
     */
    public FileInfo(String fileName, int fileAttr, int fileSize, long lastWriteTime, long fileCreateTime) {
        file = new File(fileName);
        this.fileName = file.getName();
        this.filePath = file.getParent();
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.fileModificationTime = lastWriteTime;
        this.fileCreationTime = fileCreateTime;
    }

    public FileInfo(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = FileUtils.addTrailingPathSeparator(filePath);
        file = new File(filePath, fileName);
    }

    @Override
    public int hashCode() {
        // Mixes the size and attributes into the name hash with OR, narrowed back to int. For
        // example, attr 0x80 and size 0x100 OR 0x180 into the name hash.
        int hashCd = fileName.hashCode();
        // add to hash code file attribute and size
        hashCd |= (fileAttr | fileSize);
        return hashCd;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses the same fields as hashCode, which keeps it consistent with hashCode.
        if (!(other instanceof FileInfo)) {
            return false;
        }
        FileInfo o = (FileInfo) other;
        return fileName.equals(o.fileName) && fileAttr == o.fileAttr && fileSize == o.fileSize;
    }

    @Override
    public String toString() {
        return String.format("FileInfo:[%s] size[%d] attr[%d] mod[%d]",
                fileName, fileSize, fileAttr, fileModificationTime);
    }

    /**
     * A missing file leaves attr INVALID and other fields untouched. java.io.File exposes no
     * creation time, so the modification time is used for both.
     */
    private void fill() {
        this.fileAttr = FILE_ATTRIBUTE_INVALID;
        if (file.exists()) {
            fileModificationTime = file.lastModified();
            fileCreationTime = fileModificationTime;
            fileSize = file.length();
            fileAttr = FILE_ATTRIBUTE_NORMAL;
            if (!file.canWrite()) {
                fileAttr |= FILE_ATTRIBUTE_READONLY;
            }
            if (file.isDirectory()) {
                fileAttr |= FILE_ATTRIBUTE_DIRECTORY;
            }
        }
    }

    /**
     * Gets the file size.
     * 
     * @return the file size
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Gets the file name.
     * 
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Checks if is directory.
     * 
     * @return true, if is directory
     */
    public boolean isDirectory() {
        // INVALID has every bit set, so it is excluded before testing the directory bit.
        return ((fileAttr != FILE_ATTRIBUTE_INVALID) && ((fileAttr & FILE_ATTRIBUTE_DIRECTORY) != 0x0));
    }

    /**
     * Gets the file name and path.
     * 
     * @return the file name and path
     */
    public String getFileNameAndPath() {
        return FileUtils.addTrailingPathSeparator(filePath) + fileName;
    }

    /**
     * Compare this file info with another one.
     * 
     * @param fileInfo the other file info
     * @return true, if they are equal, false otherwise
     */
    public boolean compare(final FileInfo fileInfo) {
        // Files match when sizes are identical and modification times differ by less than 2000 ms
        // in either direction. For example, 10000 vs 11999 matches, but 10000 vs 12000 does not.
        // Names and attributes are ignored.
        long diffMt = fileInfo.getModificationTime() - this.fileModificationTime;
        long diffSize = fileInfo.getFileSize() - this.fileSize;

        // if the difference in both time and size is less than 2 seconds and 0
        // respectively, consider the files equal
        return diffSize == 0 && Math.abs(diffMt) < MIN_FILETIME_DIFF;
    }

    /**
     * Write this object to settings.
     * 
     * @param settings the settings
     * @param localFileName the local file name
     */
    public void writeToSettings(SettingsStorage settings, String localFileName) {
        // The section name is the decimal hashCode of the local name. readFromSettings and
        // deleteSection must derive it the same way.
        SettingsStorageSection subSettings = settings.getSection(String.valueOf(localFileName.hashCode()));

        subSettings.put("attr", StorageValue.fromInt(fileAttr));
        subSettings.put("size", StorageValue.fromLong(fileSize));
        subSettings.put("mt", StorageValue.fromLong(fileModificationTime));
        subSettings.put("ct", StorageValue.fromLong(fileCreationTime));

        settings.setSection(subSettings);
    }

    /**
     * Read this object from settings.
     * 
     * @param settings the settings
     * @param localFileName the local file name
     * @return the file info read from the settings
     */
    public static FileInfo readFromSettings(SettingsStorage settings, String localFileName) {

        SettingsStorageSection subSettings = settings.getSection(String.valueOf(localFileName.hashCode()));

        // Missing entries default to INVALID attributes and zero values, so an unknown file reads
        // like one that does not exist.
        int attributes = subSettings.get("attr").getInteger().or(Integer.valueOf(FILE_ATTRIBUTE_INVALID));
        long size = subSettings.get("size").getLong().or(Long.valueOf(0));
        long modificationTime = subSettings.get("mt").getLong().or(Long.valueOf(0));
        long creationTime = subSettings.get("ct").getLong().or(Long.valueOf(0));

        // The returned info has no name, path or File; only the stored numbers are set.
        FileInfo fi = new FileInfo();
        fi.fileAttr = attributes;
        fi.fileCreationTime = creationTime;
        fi.fileModificationTime = modificationTime;
        fi.fileSize = size;

        return fi;
    }

    /**
     * Gets the file info.
     * 
     * @param localFileName the local file name
     * @return the file info
     */
    public static FileInfo getFileInfo(String localFileName) {
        FileInfo fi = new FileInfo(localFileName);
        fi.fill();
        return fi;
    }

    /**
     * Resets to the same state as a nonexistent file. Name and path are kept.
     */
    public void clear() {
        fileAttr = FILE_ATTRIBUTE_INVALID;
        fileModificationTime = 0;
        fileSize = 0;
        fileCreationTime = 0;
    }

    public boolean isFileExists() {
        return file.exists();
    }

    /**
     * Gets the file attr.
     * 
     * @return the file attr
     */
    public int getAttributes() {
        return fileAttr;
    }

    /**
     * Gets the file modification time.
     * 
     * @return the file modification time
     */
    public long getModificationTime() {
        return fileModificationTime;
    }

    /**
     * Gets the file creation time.
     * 
     * @return the file creation time
     */
    public long getCreationTime() {
        return fileCreationTime;
    }

    /**
     * @param fileSize fileSize to set
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Removes file info stored in the settings by name.
     * 
     * @param settings The settings where file info is stored.
     * @param localFileName The name of the file which info should be removed.
     */
    public static void deleteSection(SettingsStorage settings, String localFileName) {
        settings.deleteSection(String.valueOf(localFileName.hashCode()));
    }

    /**
     * Tests support by writing back the current timestamp. setLastModified returns false where the
     * file system cannot set it.
     */
    public boolean isLastModificationTimeSupported() {
        long lastModified = file.lastModified();
        return file.setLastModified(lastModified);
    }
}
