package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.Snapshot;

/**
 * Device info message (22): the device snapshot, then the installed packages.
 */
public class CommDevInfoMsg extends CommMsgBase {
    private final Snapshot snapshot;
    private String info = "";

    public CommDevInfoMsg(final Logger logger, final Snapshot snapshot) {
        super(logger, COMM_DEVICE_INFO_MSG);
        this.snapshot = snapshot;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buf) throws IOException {
        snapshot.serialize(buf);
        snapshot.serializeInstalledPackages(buf);
        return true;
    }

    /**
     * The server's answer carries at most the snapshot string back.
     */
    @Override
    protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
        info = buf.available() > 0 ? buf.readString() : "";
        return true;
    }

    @Override
    public String toString() {
        return "CommDevInfoMsg{" + super.toString() + ", info=" + info + '}';
    }
}
