package net.quaritor.comm.generalreq;

import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;

/**
 * Handles one general request type. DeviceGeneralReqMessageHandler picks the handler by request
 * type.
 */
public interface GeneralRequestHandler {

	/** @return null to skip the response message */
	CommMsgBase handle(CommGeneralReqMsg message);
}
