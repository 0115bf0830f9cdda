/*
 * Routes general requests by type to handlers from an injected map and sends back whatever
 * response the chosen handler builds.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.GeneralReqType;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.generalreq.GeneralRequestHandler;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * @see net.quaritor.comm.CommGeneralReqMsg
 */
public class DeviceGeneralReqMessageHandler extends MessageHandlerBase<CommGeneralReqMsg> {

	private final Map<GeneralReqType, GeneralRequestHandler> handlers;

	@Inject
	public DeviceGeneralReqMessageHandler(Map<GeneralReqType, GeneralRequestHandler> handlers, OutgoingConnection connection, Logger logger) {
		super(connection, logger);
		this.handlers = handlers;
	}

	@Override
	public void handle(CommGeneralReqMsg message) throws CommException {
		if (message.getRequestType() == GeneralReqType.Unknown) {
			// unknown requests are echoed back as the response
			getLogger().debug("[DeviceGeneralReqMessageHandler][handle] Unknown message %s", message);
			sendResponse(message);
		} else {
			handleGeneralRequest(message);
		}
	}

	@SuppressWarnings("FeatureEnvy")
	private void handleGeneralRequest(CommGeneralReqMsg message) throws CommException {
		GeneralRequestHandler requestHandler = handlers.get(message.getRequestType());
		// A type with no entry in the map is only logged at error level; no response is sent, so
		// the peer gets no reply for it.
		if (requestHandler == null) {
			getLogger().error("[DeviceGeneralReqMessageHandler][handle] Cannot find handler for general req #%s", message.getRequestType());
		} else {
			CommMsgBase response = requestHandler.handle(message);
			getLogger().debug("[DeviceGeneralReqMessageHandler][handle] Responding with message %s", response);
			// A null response is still logged above, but nothing is sent.
			if( response != null) {
				sendResponse(response);
			}
		}
	}
}
