/*
 * Describes a single file for the transfer protocol: its workspace-relative name, server flags,
 * attributes, size, modification and creation times, available space and an optional trailing
 * extra-info string. deserialize reads the record and builds a FileInfo against the Environment's
 * real path, and serialize writes the same fields back from the current FileInfo. setFileInfo
 * loads the FileInfo of a local file and applies its read-only attribute and modification time to
 * that file. The FileInfo must be set through deserialize or setFileInfo before serialize runs.
 */
package net.quaritor.comm;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.NumberUtils;

/**
 * The CommFileInfoMsg class handles file's io
 */
public class CommFileInfoMsg extends CommMsgBase {
    private final Environment fileSystem;
    private String fileName = ""; // workspace related name
    private String extraInfo = "";
    private List<ServerFlag> flags;
    private FileInfo fileInfo;
    /**
     * Holds the modification time received from the peer; serialize uses it when the FileInfo
     * cannot supply its own.
     */
    private long cashedLastModificationTime;

    private long availSpace;

    @Inject
    public CommFileInfoMsg(final Logger logger, final Environment fileSystem) {
        super(logger, FILE_INFO_MSG);
        this.fileSystem = fileSystem;
        flags = new ArrayList<ServerFlag>();
    }


    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("CommFileInfoMsg{")
        .append("flags=");
        for (ServerFlag flag : flags) {
            buf.append(flag).append(", ");
        }
        buf.append(", fileName='").append(fileName)
        .append(", fileInfo=").append(fileInfo)
        .append(", cashedLastModificationTime=").append(cashedLastModificationTime)
;
        return buf.toString();
    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        buf.writeString(this.fileName);

        // The flag list is packed into one int with ServerFlag.toInt, the counterpart of
        // fromInteger in deserialize.
        int flagsInt = ServerFlag.toInt(flags);
        buf.writeInt(flagsInt);

        int attr = this.fileInfo.getAttributes();
        buf.writeInt(attr);

        // The cast keeps only the low 32 bits of the long size.
        int fileSize = (int) this.fileInfo.getFileSize();
        buf.writeInt(fileSize);

        if (this.fileInfo.isLastModificationTimeSupported()){
            serializeTime(fileInfo.getModificationTime(),buf);
        } else {
            serializeTime(cashedLastModificationTime,buf);
        }
        serializeTime(fileInfo.getCreationTime(),buf);

        // available space is always written little-endian
        boolean bigEndian = buf.isBigEndian();
        buf.setBigEndian(false);
        buf.writeLong(this.availSpace);
        buf.setBigEndian(bigEndian);
        // Extra info is optional and comes last, so an empty value writes nothing and the reader
        // detects its presence from the remaining bytes.
        if(!TextUtils.isEmpty(extraInfo)) {
            buf.writeString(extraInfo);
        }
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        this.fileName = buf.readString();
        // A null or empty name is rejected with an IOException before any further field is read.
        if ((this.fileName == null) || (this.fileName.length() == 0)) {
            throw new IOException("wrong fileName:" + this.fileName);
        }
        int flagsInt = buf.readInt();
        flags = ServerFlag.fromInteger(flagsInt);

        int fileAttributes = buf.readInt();

        int fileSizeFromServer = buf.readInt();

        long lastWriteTime = deserializeTime(buf);
        // Cached so that a later serialize can still send this time when the FileInfo reports
        // modification time as unsupported.
        cashedLastModificationTime = lastWriteTime;
        long fileCreateTime = deserializeTime(buf);

        // The available-space long arrives as two ints, high half first, and convertToLong
        // combines them.
        int availHigh = buf.readInt();
        int availLow = buf.readInt();
        this.availSpace = NumberUtils.convertToLong(availHigh, availLow);

        String fileNameReal = getFullFileName();
        fileInfo = new FileInfo(fileNameReal, fileAttributes, fileSizeFromServer, lastWriteTime, fileCreateTime);
        // The trailing string is read only if bytes remain; otherwise extraInfo becomes empty.
        extraInfo = buf.available() > 0 ? buf.readString() : "";
        return true;
    }

    private static long deserializeTime(SotiDataBuffer buf) throws IOException {
        int lastWriteTimeLowDateTime = buf.readInt();
        int lastWriteTimeHighDateTime = buf.readInt();
        // The low half is read first, but convertToLong takes the high half first; the Windows
        // file time is then converted to a Unix-style time.
        long fileTime = NumberUtils.convertToLong(lastWriteTimeHighDateTime, lastWriteTimeLowDateTime);
        return DateTimeUtils.convertWindowsTimeToUnixTime(fileTime);
    }

    private static void serializeTime(final long fileTime, SotiDataBuffer buf) {
        long fileCreationTimeFileTime;
        fileCreationTimeFileTime = DateTimeUtils.convertJavaTimeToWindowsTime(fileTime);
        int fileTimeLowDateTime = NumberUtils.getLowIntegerFromLong(fileCreationTimeFileTime);
        buf.writeInt(fileTimeLowDateTime);
        int fileTimeHighDateTime = NumberUtils.getHighIntegerFromLong(fileCreationTimeFileTime);
        buf.writeInt(fileTimeHighDateTime);
    }

    public FileInfo getFileInfo() {
        return this.fileInfo;
    }

    public void setFileInfo(final String fileName) {
        File file = new File(fileName);
        this.fileInfo = FileInfo.getFileInfo(fileName);
        int attr = this.fileInfo.getAttributes();
        boolean canBeWritten = false;
        // attribute bit 1 marks the file as read-only
        if (attr != FileInfo.FILE_ATTRIBUTE_INVALID && (attr & FileInfo.FILE_ATTRIBUTE_READONLY) != 0) {
            // canBeWritten becomes true only when marking the file read-only fails; it stays false
            // when the read-only bit is clear or the attributes are invalid.
            canBeWritten = !file.setReadOnly();
        }

        // If the read-only mark failed, the timestamp update is skipped and only an error is
        // logged.
        if (canBeWritten) {
            getLogger().error("setFileInfo: don't have permission to mark file with read access [%s] skip.", file.toString());
        } else {
            long modTime = this.fileInfo.getModificationTime();

            if (!file.setLastModified(modTime)) {
                getLogger().error("setFileInfo: cannot set last modification time [%s] skip.", file.toString());
            }
        }
    }

    public boolean isForRead() {
        // A message counts as a read unless the FLAGS_SET_WFD flag is present.
        return !flags.contains(ServerFlag.FLAGS_SET_WFD);
    }

    /**
     * Returns full file name: workspace + file name related to workspace.
     *
     * @return - fully defined path.
     */
    public String getFullFileName() {
        return fileSystem.getRealPath(fileName);
    }

    public List<ServerFlag> getFlags() {
        return flags;
    }

    public String getFileName() {
        return fileName;
    }

    public void addFlag(final ServerFlag flag){
        // Duplicate flags are ignored, so each flag is added to the list only once.
        if(!flags.contains(flag)){
            flags.add(flag);
        }
    }

    public void setAvailableSpace(final long availableSpace) {
        this.availSpace = availableSpace;
    }

}
