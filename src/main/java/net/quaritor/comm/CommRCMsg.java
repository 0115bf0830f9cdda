package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The Class CommRCMsg, remote control message of the communication protocol.
 */
public class CommRCMsg extends CommMsgBase {
    /**
     * Index into the serialized header bytes that getDecByte reads.
     */
    private static final int DEC_BYTE_POSITION = 4;
    public static final int ID = 100;

    /**
     * Various flags holding requester intents
     */
    public enum RC_FLAGS {
        /** No any special request */
        RCF_NONE(0x0000),
        /** Close remote control if it's running */
        RCF_SOFT_RESET(0x0001),
        /** Load remote control even if both devices belong to different sites */
        RCF_FORCE_RC(0x0002),
        /** Extra PC command data follows the message */
        RCF_PC_COMMANDS(0x0010),
        /**
         * Indicates that we have sent the server device's screen information (width, height, orientation) and the server
         * need not read it from the agent's registry
         */
        RCF_SCREEN_INFO(0x0020),
        /**
         * Indicates that we have sent the server the device model information and the server need not read it from the
         * agent's registry
         */
        RCF_MODEL_INFO(0x0040);

        private final int value;

        RC_FLAGS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Written after timeout and before flags on the wire.
     */
    private int connectionType;
    /** Protocol stage */
    private int stage;
    /** Device id */
    private String devId = "";
    /** User Name of the MC agent (user specified during setup) */
    private String userName = "";
    /** ID of the device connection with the server */
    private int devConn;
    /** ID of the desktop connection with the server */
    private int deskConn;
    /** Timeout */
    private int timeout;
    /** Request flags, see RC_FLAGS */
    private int flags = RC_FLAGS.RCF_NONE.getValue();
    /** RC token string specifying Remote Control connection session */
    private String rcToken = "";
    /**
     * Sent or read only when RCF_PC_COMMANDS is set in flags.
     */
    private SotiDataBuffer extraData;

    /**
     * Instantiates a new remote control msg.
     */
    @Inject
    public CommRCMsg(final Logger logger) {
        super(logger, ID);
    }

    public SotiDataBuffer getExtraData() {
        return extraData;
    }

    public void setExtraData(SotiDataBuffer extraData) {
        this.extraData = extraData;
    }

    /**
     * Sets connection type
     * 
     * @param newValue The connection type
     */
    public void setConnectionType(int newValue) {
        connectionType = newValue;
    }

    /**
     * Sets new stage value.
     * 
     * @param newStage - new stage
     */
    public void setStage(int newStage) {
        stage = newStage;
    }

    /**
     * Increases stage by one.
     */
    public void increaseStage() {
        stage++;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * True only when every bit of the given flag is set. For RCF_NONE (0) this is always true.
     */
    public boolean hasFlag(RC_FLAGS rcFlag) {
        return (flags & rcFlag.getValue()) == rcFlag.getValue();
    }

    /**
     * Sets stage to -1. What is == protocol fail.
     */
    public void discardStage() {
        // -1 marks a failed protocol exchange.
        stage = -1;
    }

    @Override
    public String toString() {
        return "MACommRCMsg(stage=" + stage + ")";
    }

    /*
         * (non-Javadoc)
         * 
         * @see net.quaritor.comm.CommMsgBase#serialize(net.quaritor.comm.misc.SotiDataBuffer )
         */
    @Override
    public boolean serialize(SotiDataBuffer stream) throws IOException {
        // clean up screen sizes information inside the flags as well.
        flags &= ~RC_FLAGS.RCF_SCREEN_INFO.getValue();
        // The screen and model info bits are cleared on the object itself, so they are never sent
        // and stay cleared after serialize returns.
        flags &= ~RC_FLAGS.RCF_MODEL_INFO.getValue();

        // Field order must match deserialize exactly: devId, userName, stage, devConn, deskConn,
        // timeout, connectionType, flags, then the optional token and buffer.
        stream.writeString(devId);
        stream.writeString(userName);
        stream.writeInt(stage);
        stream.writeInt(devConn);
        stream.writeInt(deskConn);
        stream.writeInt(timeout);
        stream.writeInt(connectionType);
        stream.writeInt(flags);
        // The token is present only at stage 0. The reader applies the same condition.
        if (stage == 0) {
            stream.writeString(rcToken);
        }
        // The extra buffer is written only when the flag is set and a buffer is attached.
        if (hasFlag(RC_FLAGS.RCF_PC_COMMANDS) && getExtraData() != null) {
            stream.writeBuffer(getExtraData());
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see net.quaritor.comm.CommMsgBase#deserialize(net.quaritor.comm.misc.SotiDataBuffer)
     */
    @Override
    protected boolean deserialize(SotiDataBuffer stream) throws IOException {
        devId = stream.readString();
        userName = stream.readString();
        stage = stream.readInt();
        devConn = stream.readInt();
        deskConn = stream.readInt();
        timeout = stream.readInt();
        connectionType = stream.readInt();
        flags = stream.readInt();
        // Reset so a reused instance does not keep a token from an earlier message when stage is
        // not 0.
        rcToken = "";
        if (stage == 0) {
            rcToken = stream.readString();
        }

        // Cleared for the same reason, so an earlier buffer never survives a message without
        // RCF_PC_COMMANDS.
        setExtraData(null);
        if (hasFlag(RC_FLAGS.RCF_PC_COMMANDS)) {
            setExtraData(stream.readBuffer());
        }
        return true;
    }

    /**
     * Serializes the header into a fresh buffer and returns its byte at index 4, or 0 when the
     * header has fewer than 5 bytes.
     */
    public byte getDecByte() throws IOException {
        byte decByte = 0;
        SotiDataBuffer headerSerializedData = new SotiDataBuffer();
        getHeader().serialize(headerSerializedData);
        // Rewind so available() counts from the start. Otherwise the bounds check would see
        // nothing left after writing.
        headerSerializedData.setPosition(0);
        if (headerSerializedData.available() > DEC_BYTE_POSITION) {
            decByte = headerSerializedData.getArray()[DEC_BYTE_POSITION];
        }
        return decByte;
    }

}
