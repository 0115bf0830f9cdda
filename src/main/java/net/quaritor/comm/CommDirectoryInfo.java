/*
 * Carries a directory listing message: a sub-type, a workspace-relative directory name, the
 * available storage space and a list of file entries held in a FolderInfo. On the wire the order
 * is sub-type int, directory string, space as a long, file count, then one entry per file. A
 * request entry is just a name, while a response entry also carries attributes, size and two
 * Windows-format timestamps. Entry names are resolved against the Environment's real path for the
 * directory, so the directory name must be read before the entries. updateFolder and
 * addAvailableSpace set the state that serialize writes.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.NumberUtils;

/**
 * The CommDirectoryInfo class handles io operations
 */
public class CommDirectoryInfo extends CommMsgBase {
    /**
     * Sub-type values sent as the first int of the body; getTypeName labels any other value as
     * unknown with its number.
     */
    public final static int QUERY_DIRECTORY = 0;
    public final static int QUERY_DIRECTORY_LAST = 1;
    public final static int QUERY_FILES = 2;

    private final Environment environment;
    /**
     * Starts as an empty FolderInfo so toString and getFileList work before any listing is loaded.
     */
    private FolderInfo folder;
    private String dirName = "";
    private long availSpace;
    private int msgType;

    @Inject
    public CommDirectoryInfo(final Logger logger, Environment environment) {
        super(logger, DIRECTORY_INFO_MSG);
        this.environment = environment;
        folder = new FolderInfo("");
    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        buf.writeInt(msgType);
        buf.writeString(dirName);
        // available space is always written little-endian
        boolean bigEndian = buf.isBigEndian();
        buf.setBigEndian(false);
        buf.writeLong(this.availSpace);
        // Restores the caller's byte order so later fields written to the same buffer are
        // unaffected.
        buf.setBigEndian(bigEndian);
        serializeFiles(buf);
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        msgType = buf.readInt();
        dirName = buf.readString();
        this.availSpace = buf.readLong();
        // The count is read first and the entries follow it; dirName was read just above, which
        // deserializeFiles needs to build full paths.
        folder = deserializeFiles(buf.readInt(), buf);
        return true;
    }

    public int getSubType() {
        return msgType;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(String.format("CommDirectoryInfo [%s] [%s]", this.dirName, this.getTypeName()));
        stringBuffer.append(this.folder.toString());
        return stringBuffer.toString();
    }

    private String getTypeName() {
        String s;
        switch (this.msgType) {
            case QUERY_DIRECTORY:
                s = "QUERY_DIRECTORY";
                break;
            case QUERY_DIRECTORY_LAST:
                s = "QUERY_DIRECTORY_LAST";
                break;
            case QUERY_FILES:
                s = "QUERY_FILES";
                break;
            default:
                s = String.format("Type name is unknown [%d]", this.msgType);
                break;
        }
        return s;
    }

    private void serializeTime(final long fileTime, SotiDataBuffer buf) throws IOException {
        long fileCreationTimeFileTime;
        // The Java time is converted to a Windows file time and written as two ints, low half
        // first, the order deserializeTime reads back.
        fileCreationTimeFileTime = DateTimeUtils.convertJavaTimeToWindowsTime(fileTime);
        int fileTimeLowDateTime = NumberUtils.getLowIntegerFromLong(fileCreationTimeFileTime);
        buf.writeInt(fileTimeLowDateTime);
        int fileTimeHighDateTime = NumberUtils.getHighIntegerFromLong(fileCreationTimeFileTime);
        buf.writeInt(fileTimeHighDateTime);
    }

    private void serializeFiles(SotiDataBuffer buf) throws IOException {
        List<FileInfo> files = folder.getFiles();

        buf.writeInt(files.size());
        for (FileInfo file : files) {
            serializeFileInfo(buf, file);
        }
    }

    private long deserializeTime(SotiDataBuffer buf) throws IOException {
        int lastWriteTimeLowDateTime = buf.readInt();
        int lastWriteTimeHighDateTime = buf.readInt();
        // The low half is read first, but convertToLong takes the high half as its first argument;
        // the result is converted back to a Unix-style time.
        long fileTime = NumberUtils.convertToLong(lastWriteTimeHighDateTime, lastWriteTimeLowDateTime);
        return DateTimeUtils.convertWindowsTimeToUnixTime(fileTime);
    }

    private FileInfo deserializeFileInfo(SotiDataBuffer buf) throws IOException {
        FileInfo info;
        String fileName = buf.readString();
        if (isResponse()) {
            int fileAttr = buf.readInt();
            int fileSize = buf.readInt();

            long fileModificationTime = deserializeTime(buf);
            long fileCreationTime = deserializeTime(buf);

            // The entry's path is the real directory path joined with the transmitted name, made
            // absolute.
            info = new FileInfo(
                    new File(environment.getRealPath(this.dirName), fileName).getAbsolutePath(),
                    fileAttr, fileSize, fileModificationTime, fileCreationTime);
        } else {
            info = new FileInfo(
                    new File(environment.getRealPath(this.dirName), fileName).getAbsolutePath(),
                    0, 0, 0L, 0L);
        }
        return info;
    }

    private void serializeFileInfo(SotiDataBuffer buf, FileInfo fileInfo) throws IOException {
        buf.writeString(fileInfo.getFileName());
        if (this.isResponse() == true) {
            buf.writeInt(fileInfo.getAttributes());
            // The size field is a single int, so only the low integer of the long size is sent.
            int size = NumberUtils.getLowIntegerFromLong(fileInfo.getFileSize());
            buf.writeInt(size);
            // Modification time precedes creation time, the same order deserializeFileInfo reads
            // them.
            serializeTime(fileInfo.getModificationTime(), buf);
            serializeTime(fileInfo.getCreationTime(), buf);
        }
    }

    private FolderInfo deserializeFiles(int size, SotiDataBuffer buf) throws IOException {
        FolderInfo folderInfo = new FolderInfo(this.dirName);

        for (int i = 0; i < size; i++) {
            FileInfo info;
            // Request entries carry only a name, so their details come from FileInfo.getFileInfo
            // on the resolved path; response entries carry the full record.
            if (this.isResponse() == false) {
                String filePath = FileUtils.addTrailingPathSeparator(environment.getRealPath(this.dirName));

                info = FileInfo.getFileInfo(new java.io.File(filePath, buf.readString()).getPath());
            } else {
                info = deserializeFileInfo(buf);
            }
            folderInfo.add(info);
        }

        return folderInfo;
    }

    public String getAbsoluteDirectoryName() {
        return environment.getRealPath(this.dirName);
    }

    public void updateFolder(FolderInfo newFolderInfo) {
        folder = newFolderInfo;
        // Marks the message as the final listing reply, so the sub-type written by serialize
        // becomes QUERY_DIRECTORY_LAST.
        this.msgType = QUERY_DIRECTORY_LAST;
    }

    public List<FileInfo> getFileList() {
        return getFolder().getFiles();
    }

    public FolderInfo getFolder() {
        return folder;
    }

    public void addAvailableSpace(final Long storageSize) {
        // The boxed value is unboxed on assignment, so a null argument throws
        // NullPointerException.
        this.availSpace = storageSize;
    }
}
