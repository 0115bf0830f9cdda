/*
 * Answers any general request with an empty payload, which the request's own createResponse turns
 * into the reply.
 */
package net.quaritor.comm.generalreq;

import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

public class UnknownReqHandler implements GeneralRequestHandler {

	@Override
	public CommMsgBase handle(CommGeneralReqMsg message) {
		SotiDataBuffer payload = new SotiDataBuffer();
		return message.createResponse(payload);
	}
}
