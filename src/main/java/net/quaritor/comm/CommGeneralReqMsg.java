/*
 * Wraps a general request: a GeneralReqType sent as an int, followed by an opaque data buffer. A
 * received request is answered through createResponse, which copies the header and sequence id,
 * keeps the request type, marks the copy as a response and attaches the given payload. serialize
 * then writes that type and payload. store is overridden only to log the final size after the base
 * class has written the message.
 */
package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public class CommGeneralReqMsg extends CommMsgBase {
    private GeneralReqType requestType;
    private SotiDataBuffer dataBuffer;

    public CommGeneralReqMsg(Logger logger) {
        super(logger, DEVICE_GENERAL_REQ_MSG);
    }

    /**
     * Used by createResponse to start from a copy of an existing header instead of a new
     * DEVICE_GENERAL_REQ_MSG header.
     */
    protected CommGeneralReqMsg(CommMsgBase.CommMsgHeader hdr, Logger logger) {
        super(hdr, logger);
    }

    public GeneralReqType getRequestType() {
        return requestType;
    }

    public SotiDataBuffer getDataBuffer() {
        return dataBuffer;
    }

    private void setDataBuffer(SotiDataBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    public void setRequestType(final GeneralReqType requestType) {
        this.requestType = requestType;
    }

    @Override
    public synchronized boolean store(SotiDataBuffer stream) throws IOException {
        // The base class does the writing, so the stream length logged afterwards covers the whole
        // stored message.
        boolean result = super.store(stream);
        getLogger().debug("[CommGeneralReqMsg][store] Final message size: %s", stream.getLength());
        return result;
    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        // requestType must be set, since its integer value is written first.
        buf.writeInt(this.requestType.asInteger());
        buf.writeBuffer(this.dataBuffer);
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        this.requestType = GeneralReqType.fromInteger(buf.readInt());
        this.dataBuffer = buf.readBuffer();
        return true;
    }

    public CommGeneralReqMsg createResponse(SotiDataBuffer payload) {
        CommGeneralReqMsg response = new CommGeneralReqMsg(getHeader().getCopy(), getLogger());
        // Reusing the request's sequence id lets the peer match this response to its request.
        response.setSeqId(this.getSeqId());
        response.setRequestType(requestType);
        response.setResponse();
        response.setDataBuffer(payload);
        return response;
    }

    @Override
    public String toString() {
        return "CommGeneralReqMsg{" +
                "header=" + super.toString() +
                ", requestType=" + requestType +
                ", dataBuffer size=" + (dataBuffer == null ? "null" : String.valueOf(dataBuffer.getLength())) +
                '}';
    }
}
