/*
 * Builds the outgoing directory authentication request. serialize writes a single AUTHENTICATE
 * type byte, the encoder's salt bytes and then the device id string. deserialize reads nothing
 * back, and toString always reports the AUTHENTICATE type.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.AuthenticationEncoder;

/**
 * The CommDirectoryRequestMsg class handles communication operations
 */
public class CommDirectoryRequestMsg extends CommMsgBase {
    public final static int AUTHENTICATE = 0;
    public final static int AUTHENTICATE_SIMPLE = 2;
    private final String deviceId;
    private final AuthenticationEncoder authenticationEncoder;

    @Inject
    public CommDirectoryRequestMsg(final Logger logger, final String devId, final AuthenticationEncoder authEnc) {
        super(logger, DIRECTORY_REQUEST_MSG);
        deviceId = devId;
        this.authenticationEncoder = authEnc;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CommDirectoryRequestMsg [type=");
        builder.append(AUTHENTICATE);
        builder.append(", deviceId=");
        builder.append(deviceId);
        builder.append("]");
        return builder.toString();
    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        // The type is sent as one byte, not an int, and serialize never writes
        // AUTHENTICATE_SIMPLE.
        buf.writeByte((byte) AUTHENTICATE);
        buf.writeBytes(authenticationEncoder.getSalt());
        buf.writeString(deviceId);

        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        return true;
    }
}
