package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Message carrying connection information: connection name, connection type,
 * source connection type and pulse flag.
 * 
 * 
 */
public class CommConnInfoMsg extends CommMsgBase {

	public static final int CIT_UNINITIALIZED = 0;
	public static final int CIT_CONNNAME      = 1;
	public static final int CIT_DUALCONNNAME  = 2;
	public static final int CIT_DUALSTOPUDP   = 3;
	public static final int CIT_AUTORETRY     = 4;
	public static final int CIT_ERRORCODE     = 5;
	
    /**
     * Holds -1 until setSourceType is called; setType resets it to -1.
     */
    private int		srcType;							// Source connection type.
    private int		type;								// Connection type.
    private boolean	pulse;
    private String	connName;                       	// connection name

	/**
	 * Construct a generic CommConnInfoMsg. Useful if you are going to use this
	 * message to parse data from the transport and dispatch to another thread.
	 */
	@Inject
	public CommConnInfoMsg(final Logger logger) {
		super(logger, COMM_MSGTYPE_CONNINFO);

        srcType		= -1;
        type       	= CIT_UNINITIALIZED;
        connName   	= "";
	}

	@Override
	public String toString() {
		return "CommConnInfoMsg";
	}

	/**
	 * Field order must match serialize exactly: name string, type byte, source int, pulse boolean.
	 */
	@Override
	protected boolean deserialize(final SotiDataBuffer stream) throws IOException {
        connName	= stream.readString();    
        // The type travels as a single byte. The CIT_ values 0 to 5 fit in it.
        type		= stream.readByte();
        srcType		= stream.readInt();    
        pulse		= stream.readBoolean();
		return true;
	}

	@Override
	protected boolean serialize(final SotiDataBuffer stream) throws IOException {
		stream.writeString(connName);
		stream.writeByte(type);
		stream.writeInt(srcType);
		stream.writeBoolean(pulse);
		return true;
	}

   	/**
   	 * Get the connection type field.
   	 * @return The connection type.
   	 */
    public int getConnectionType() {
		return type;
	}

    /**
     * Set the type field to the given type.
     * @param type The connection type.
     */
	public void setType(final int type) {
		connName 	= "";
		this.type 	= type;
		srcType		= -1;
		pulse		= false;
	}

	/**
	 * Set the source type.
	 * 
	 * @param type A connection identifier.
	 */
	public void setSourceType(final int type) {
		this.srcType	= type;
	}
}
