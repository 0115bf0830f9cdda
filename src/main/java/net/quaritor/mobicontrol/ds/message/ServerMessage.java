/*
 * Defines messages bound for the server. Each is parcelled into a bus Message under KEY_MESSAGE
 * and, once a device id is known, turned into the CommNotifyMsg that is sent.
 */
package net.quaritor.mobicontrol.ds.message;

import android.os.Parcelable;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;

import org.jetbrains.annotations.NotNull;

public interface ServerMessage extends Parcelable {
	/**
	 * DsMessageListener reads messages back under this key.
	 */
	public static final String KEY_MESSAGE = "message";

	@NotNull
	CommNotifyMsg toNotifyMessage(Logger logger, @NotNull String deviceId);

	@NotNull
	Message toBusMessage();
}
