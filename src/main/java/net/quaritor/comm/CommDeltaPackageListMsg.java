package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * A message that contains a Delta Package List.
 * 
 * 
 */
public class CommDeltaPackageListMsg extends CommMsgBase {

    /** The delta package master list. */
    private SotiDataBuffer masterList;

    /** Cached string representation produced by toString. */
    private String stringRepr;

    /** How much packages in this list. */
    private int packagesCount;

    /**
     * Constructs CommDeltaPackageListMsg
     * 
     * @param logger
     *            The logger
     */
    @Inject
    public CommDeltaPackageListMsg(final Logger logger) {
        super(logger, PACKAGE_INFO_MSG);
    }

    /**
     * Reads one line from masterList and append it to StringBuilder.
     * 
     * @param sb
     * @param masterListCopy
     */
    private static void readOneLineAndFormat(final StringBuilder sb, final SotiDataBuffer masterListCopy) {
        try {
            final String value = masterListCopy.readString();
            sb.append(value).append("; ").append('\r').append('\n');
        } catch (IOException e) {
            /* ignore exception for simple formating */
        }

    }

    @Override
    public String toString() {
        // Built once and cached. Later calls to setMasterList or setPackagesCount do not change
        // the text.
        if (null == stringRepr) {
            // Reads through a fresh buffer so the stored masterList keeps its own position.
            final SotiDataBuffer masterListCopy = getMasterList();

            StringBuilder sb = new StringBuilder();
            /*
             * Header part
             */
            readOneLineAndFormat(sb, masterListCopy);
            // Reads a header line, then packagesCount lines, then one trailing line if bytes
            // remain. A count of 2 reads up to 4 strings.
            for (int i = 1; i <= packagesCount; ++i) {
                // read each package
                readOneLineAndFormat(sb, masterListCopy);
            }
            // read the remaining trailing line, if any
            if (masterListCopy.getPosition() < masterListCopy.getLength()) {
                readOneLineAndFormat(sb, masterListCopy);
            }
            stringRepr = sb.toString();
        }

        return "[pack]CommDeltaPackageListMsg {" + stringRepr + "}";
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buf) throws IOException {
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
        // The package count comes before the master list buffer in the message.
        setPackagesCount(buf.readInt());
        setMasterList(buf.readBuffer());
        return true;
    }

    public int getPackagesCount() {
        return packagesCount;
    }

    /**
     * Setter for packageCount.
     * 
     * @param packagesCount
     */
    public void setPackagesCount(final int packagesCount) {
        this.packagesCount = packagesCount;
    }

    /**
     * Getter for the masterList
     * @return List the masterList reading position will be reset to zero
     */
    public SotiDataBuffer getMasterList()  {
        
        return new SotiDataBuffer(masterList.getArray(), 0, masterList.getLength());
     
    }

    /**
     * Setter for the masterList
     * 
     * @param list
     */
    public void setMasterList(SotiDataBuffer list) {
   
        this.masterList = list;
    }
}
