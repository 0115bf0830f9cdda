/*
 * Builds a detailed properties record for a path. Name, size, modification time and attributes
 * come from FileSystemObject, and counts of immediate child directories and files come from a
 * listing pass. serialize writes these in a layout different from FileSystemObject's, with the
 * name and an empty second name each padded to the MAX_PATH width.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public final class FileSystemObjectProperties
{
    private static final short BITS32 = 32;
    private int attributes;
    private String name;
    private long size;
    private long lastModifiedTime;
    private int subDirectoriesCount;
    private int subFilesCount;
    /**
     * Each instance owns its filter, so the counters it increments belong only to this object.
     */
    private final FileFilter enumeratorFilter;

    private FileSystemObjectProperties()
    {
        this.enumeratorFilter = new ContentEnumeratorFilter();
    }

    public static FileSystemObjectProperties fromPath(String path) throws IOException
    {
        return fromFile(new File(path));
    }

    public static FileSystemObjectProperties fromFile(File file) throws IOException
    {
        if (!file.exists())
            throw new IOException("File not found. path = " + file.getPath());

        FileSystemObjectProperties instance = new FileSystemObjectProperties();
        FileSystemObject fileSystemObject = FileSystemObject.fromFile(file);

        instance.name = fileSystemObject.getName();
        instance.size = fileSystemObject.getSize();
        // getAttributes re-reads the flags from disk instead of returning the value
        // FileSystemObject cached during query.
        instance.attributes = fileSystemObject.getAttributes();
        instance.lastModifiedTime = fileSystemObject.getLastModifiedTime();
        instance.querySubItems(file);

        return instance;
    }

    private void querySubItems(File file)
    {
        // The counters are reset first because every listFiles call adds to them.
        subFilesCount = 0;
        subDirectoriesCount = 0;

        // The returned listing is discarded, and the filter's accept is used only to count each
        // direct child, without recursing. For a plain file, listFiles returns null without
        // calling the filter, leaving both counts at 0.
        file.listFiles(enumeratorFilter);
    }

    public void serialize(SotiDataBuffer buffer) throws IOException
    {
        /* String fullFilename */ buffer.writeCharArray(name, FileSystemObject.getMaxPath());
        /* String filename */ buffer.writeCharArray("", FileSystemObject.getMaxPath());
        /* long filesize */
        buffer.writeInt((int)(size >> BITS32)); // file size hi
        buffer.writeInt((int)size); // file size lo
        /* long creationTime */ buffer.writeLong(0); // skip creation time
        /* long lastModifiedTime */ buffer.writeLong(lastModifiedTime);
        /* long lastAccessTime */ buffer.writeLong(0); // skip last access time
        /* int dwAttributes */ buffer.writeInt(attributes);
        /* int dwSubDirs */ buffer.writeInt(subDirectoriesCount);
        /* int dwSubFiles */ buffer.writeInt(subFilesCount);
        /* int dwAlternateSubFiles */ buffer.writeInt(0); // reserved 0
    }

    @Override
    public String toString()
    {
        return "FileSystemObjectProperties{" +
                "attributes=" + attributes +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", lastModifiedTime=" + lastModifiedTime +
                ", subDirectoriesCount=" + subDirectoriesCount +
                ", subFilesCount=" + subFilesCount +
                ", enumeratorFilter=" + enumeratorFilter +
                '}';
    }

    /**
     * Non-static so it can increment the enclosing instance's counters; returning true accepts
     * every entry and has no effect on the counts.
     */
    private class ContentEnumeratorFilter implements FileFilter
    {

        @Override
        public boolean accept(File file)
        {
            if (file.isDirectory()) {
                ++subDirectoriesCount;
            } else {
                ++subFilesCount;
            }

            return true;
        }
    }
}
