/*
 * Reads one file or directory's attributes, name, modification time and size from disk and writes
 * them as a fixed binary record to a SotiDataBuffer. The factory methods build an instance and run
 * query once, which throws FileNotFoundException for a missing path. getAttributes re-derives the
 * flag bits from the file on each call, and setAttributes can change only the read-only state.
 * Subdirectory detection uses FileWildcardFilter with the match-all mask in directories-only mode.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 * Utility class which provides access to file properties.
 */
final class FileSystemObject
{
    private static final short BITS32 = 32;
    /**
     * Fixed number of characters the name field takes in serialized records;
     * FileSystemObjectProperties uses it through getMaxPath too.
     */
    private static final int MAX_PATH = 260;
    private static final String ALL_FILES_WILDCARD = "*.*";
    public static final int FILE_ATTRIBUTE_READONLY = 0x00000001;
    public static final int FILE_ATTRIBUTE_HIDDEN = 0x00000002;
    public static final int FILE_ATTRIBUTE_DIRECTORY = 0x00000010;
    public static final int FILE_ATTRIBUTE_HAS_CHILDREN = 0x00800000;

    private int attributes;
    private String name;
    private long lastModifiedTime;
    private long size;
    private final File file;

    private FileSystemObject(File file)
    {
        this.file = file;
    }

    public static FileSystemObject fromPath(String path) throws IOException
    {
        return FileSystemObject.fromFile(new File(path));
    }

    public static FileSystemObject fromFile(File file) throws IOException
    {
        FileSystemObject instance = new FileSystemObject(file);

        return instance.query();
    }

    private FileSystemObject query() throws IOException
    {
        if (!file.exists())
            throw new FileNotFoundException("File '" + file.getPath() + "' not found");

        this.name = file.getName();
        this.attributes = getAttributes();
        this.lastModifiedTime = file.lastModified();
        // File.lastModified returns 0 when the time is unavailable; that 0 is kept rather than
        // converted, so the record carries 0.
        if (lastModifiedTime != 0)
            lastModifiedTime = DateTimeUtils.convertJavaTimeToWindowsTime(lastModifiedTime);
        // Directories keep size 0 because the field is set only for non-directories.
        if (!file.isDirectory()) {
            this.size = file.length();
        }

        return this;
    }

    private boolean hasSubDirectories(String path) throws FileNotFoundException
    {
        File file = new File(path);
        if (!file.exists())
            throw new FileNotFoundException("File '" + path + "' not found");

        FileWildcardFilter filter = new FileWildcardFilter(ALL_FILES_WILDCARD).directoriesOnly(true);
        File [] list = file.listFiles(filter);
        // listFiles returns null when the path is not a directory, so a plain file yields false
        // and never gets the has-children bit.
        return (list != null && list.length > 0);
    }

    /**
     * Reads the flags live from the file system rather than from the cached field. A read-only
     * directory with one subdirectory gives 0x01 | 0x10 | 0x00800000 = 0x00800011. Throws
     * FileNotFoundException if the file has vanished.
     */
    public int getAttributes() throws FileNotFoundException
    {
        int attributes = 0;

        if (!file.canWrite())
            attributes |= (FILE_ATTRIBUTE_READONLY & 0xffffffff);
        if (file.isHidden())
            attributes |= (FILE_ATTRIBUTE_HIDDEN & 0xffffffff);
        if (file.isDirectory()) {
            attributes |= (FILE_ATTRIBUTE_DIRECTORY & 0xffffffff);
        }
        // check if directory has subdirectories
        if (hasSubDirectories(file.getPath()))
            attributes |= (FILE_ATTRIBUTE_HAS_CHILDREN & 0xffffffff);

        return attributes;
    }

    private boolean isSet(int attributes, int attribute)
    {
        return (attributes & attribute) == attribute;
    }

    /**
     * Only the read-only bit of the argument is examined, and other bits are ignored. It returns
     * false both on failure and when the file is already in the requested state, and the cached
     * attributes are refreshed only after a change.
     */
    public boolean setAttributes(int attributes) throws FileNotFoundException
    {
        boolean result = false;

        if (isSet(attributes, FILE_ATTRIBUTE_READONLY) && file.canWrite()) {
            result = file.setReadOnly();
        } else if (!isSet(attributes, FILE_ATTRIBUTE_READONLY) && !file.canWrite()) {
            result = file.setWritable(true);
        }

        if (result)
            this.attributes = getAttributes();

        return result;
    }

    public long getLastModifiedTime()
    {
        return lastModifiedTime;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public static int getMaxPath()
    {
        return MAX_PATH;
    }

    public void serialize(SotiDataBuffer buffer) throws IOException
    {

        // global object attributes
        buffer.writeInt(attributes);
        buffer.writeLong(0); // skip creation time
        buffer.writeLong(0); // skip last access time
        buffer.writeLong(lastModifiedTime);
        // Splits the 64-bit size into two ints: 5,000,000,000 bytes gives hi 1 and lo 705,032,704.
        buffer.writeInt((int)(size >> BITS32)); // file size hi
        buffer.writeInt((int)size); // file size lo
        buffer.writeInt(0); // reserved 0
        buffer.writeCharArray(name, MAX_PATH);
    }

    @Override
    public String toString()
    {
        return "FileSystemObject{" +
                "attributes=" + attributes +
                ", name='" + name + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                ", size=" + size +
                '}';
    }
}
