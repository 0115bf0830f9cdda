/*
 * Carries one event-log entry with its text, event type and log level. make wraps it in a bus
 * message for the event_log action. toNotifyMessage converts it into an EVENT_LOG notify message,
 * passing the level as its int.
 */
package net.quaritor.mobicontrol.ds.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.NotifyType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;

import org.jetbrains.annotations.NotNull;

public class DsMessage implements ServerMessage {
	public static final Parcelable.Creator<DsMessage> CREATOR = new Parcelable.Creator<DsMessage>() {
		@Override
		public DsMessage createFromParcel(final Parcel parcel) {
			return new DsMessage(parcel);
		}

		@Override
		public DsMessage[] newArray(final int i) {
			return new DsMessage[i];
		}
	};

	private final String message;
	private final McEvent messageType;
	private final LogLevel logLevel;

	public DsMessage(final Parcel parcel) {
		message = parcel.readString();
		messageType = McEvent.fromInt(parcel.readInt());
		// An unknown level int is read as INFO rather than failing.
		logLevel = LogLevel.fromInt(parcel.readInt());
	}

	private DsMessage(final String message, final McEvent messageType, final LogLevel logLevel) {
		this.message = message;
		this.messageType = messageType;
		this.logLevel = logLevel;
	}

	public static Message make(final String message, final McEvent messageType) {
		// Without an explicit level, the entry is logged as INFO.
		return make(message, messageType, LogLevel.INFO);
	}

	public static Message make(final String message, final McEvent messageType, final LogLevel logLevel) {
		return new DsMessage(message, messageType, logLevel).toBusMessage();
	}

	@Override
	public Message toBusMessage() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_MESSAGE, this);
		return new Message("net.quaritor.mobicontrol.dsNotification.event_log", "", bundle);
	}

	@Override
	public CommNotifyMsg toNotifyMessage(final Logger logger, @NotNull final String deviceId) {
		// Unlike the alert, this constructor takes the message text before the device id, plus the
		// event type and the numeric level.
		return new CommNotifyMsg(logger, message, deviceId, messageType, NotifyType.EVENT_LOG, logLevel.toInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, int flags) {
		// The read order in the Parcel constructor must match this write order: message text, then
		// event int, then level int.
		parcel.writeString(message);
		parcel.writeInt(messageType.toInt());
		parcel.writeInt(logLevel.toInt());
	}
}
