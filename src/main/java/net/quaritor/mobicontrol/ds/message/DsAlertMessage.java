/*
 * Encodes a triggered rule alert as a single key/value string, which is the only thing it parcels.
 * make builds the alert and wraps it in a bus message for the alert action. The listener later
 * turns it into an ALERT notify message for the server.
 */
package net.quaritor.mobicontrol.ds.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.NotifyType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public final class DsAlertMessage implements ServerMessage {
	public static final Parcelable.Creator<DsAlertMessage> CREATOR = new Parcelable.Creator<DsAlertMessage>() {
		@Override
		public DsAlertMessage createFromParcel(final Parcel parcel) {
			return new DsAlertMessage(parcel);
		}

		@Override
		public DsAlertMessage[] newArray(final int i) {
			return new DsAlertMessage[i];
		}
	};

	/**
	 * Holds the encoded KeyValueString text; the parcel constructor and writeToParcel move only
	 * this string.
	 */
	private final String alertMessage;

	private DsAlertMessage(final Parcel parcel) {
		alertMessage = parcel.readString();
	}
	
	/**
	 * Events are numbered from 0 in iteration order. Rule "r1" with two events gives keys RID,
	 * SEQ, T, I0, V0, I1 and V1. An empty list gives only RID, SEQ and T.
	 */
	private DsAlertMessage(final String ruleId, final String seqId, final String time, final Iterable<TriggeredEvent> triggeredEventsList) {
		final KeyValueString keyValueString = new KeyValueString();

		keyValueString.addString("RID", ruleId);
		keyValueString.addString("SEQ", seqId);
		keyValueString.addString("T", time);
		int index = 0;
		for (final TriggeredEvent triggeredEvent : triggeredEventsList) {
			keyValueString.addString("I" + index, triggeredEvent.getEventId());
			keyValueString.addString("V" + index, triggeredEvent.getValue());
			++index;
		}
		alertMessage = keyValueString.toString();
	}

	public static Message make(final String ruleId, final String seqId, final String time, final Iterable<TriggeredEvent> triggeredEventsList) {
		return new DsAlertMessage(ruleId, seqId, time, triggeredEventsList).toBusMessage();
	}

	@Override
	@NotNull
	public CommNotifyMsg toNotifyMessage(final Logger logger, @NotNull final String deviceId) {
		// The stored text is parsed back into a KeyValueString, so the server payload carries the
		// same pairs that were encoded.
		return new CommNotifyMsg(logger, deviceId, new KeyValueString(alertMessage), NotifyType.ALERT);
	}

	@Override
	@NotNull
	public Message toBusMessage() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_MESSAGE, this);
		// The action must match one of DsMessageListener's subscriptions, or the alert is never
		// forwarded.
		return new Message("net.quaritor.mobicontrol.dsNotification.alert", "", bundle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, int flags) {
		parcel.writeString(alertMessage);
	}
}
