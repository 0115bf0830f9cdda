/*
 * Filters incoming SMS broadcasts for messages whose body starts with "%MC%". onProcess injects
 * its fields and splits the intent's PDUs into such messages and the rest. For each matching
 * message it logs it, writes an event-journal entry and publishes a notification with the text
 * after the header that opens Main. When no unmatched PDU remains, it aborts the broadcast.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.ui.Main;

@Permission(id = "android.permission.RECEIVE_SMS", target = BroadcastReceiver.class)
public class SmsReceiver extends ProtectedBroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"; //$NON-NLS-1$
	private static final String INTENT_PARAM = "pdus"; // $NON-NLS-1$
	private static final String SMS_HEADER_PATTERN = "%MC%"; // $NON-NLS-1$

	@Inject
	private EventJournal journal;
	@Inject
	private NotificationMessageManager notificationMessageManager;
	@Inject
	private Logger logger;

	private Context context;

	/**
	 * Pairs the header-stripped, trimmed text with the parsed SmsMessage it came from; toString
	 * shows the sender and that text.
	 */
	static class Message {
		/**
		 * It is our sms text (does not contain sms header)
		 */
		private final String text;

		/**
		 * It is original sms message
		 */
		private final SmsMessage smsMessage;

		Message(final String text, final SmsMessage smsMessage) {
			this.text = text;
			this.smsMessage = smsMessage;
		}

		public String getText() {
			return text;
		}

		public SmsMessage getSmsMessage() {
			return smsMessage;
		}

		@Override
		public String toString() {
			return String.format("Sms Message from[%s] body[%s]", getSmsMessage().getDisplayOriginatingAddress(), getText());
		}
	}

	/**
	 * @return list of other messages (other sms messages that does not contain MDM prefix)
	 */
	private static List<Object> getMessages(final List<Message> msgs, final Object[] pdus) {
		// Matching messages are added to msgs as a side effect, and the raw PDUs of all others are
		// returned. Example: body "%MC% lock" yields text "lock", while a null or unprefixed body
		// keeps its PDU in the returned list.
		final List<Object> otherMessages = new ArrayList<Object>();
		for (final Object pdu : pdus) {
			final SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
			final String s = smsMessage.getMessageBody();
			if (s != null && isOurMessage(s)) {
				msgs.add(new Message(s.substring(SMS_HEADER_PATTERN.length()).trim(), smsMessage));
			} else {
				otherMessages.add(pdu);
			}
		}
		return otherMessages;
	}

	private static boolean isOurMessage(final String message) {
		return message.startsWith(SMS_HEADER_PATTERN);
	}

	@Override
	public void onProcess(final Context aContext, final Intent intent) {
		// Fields are injected here on every call, before logger, journal and
		// notificationMessageManager are first used below.
		BaseApplication.getInjector().injectMembers(this);
		this.context = aContext;

		if (intent.getAction().equals(SMS_RECEIVED)) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				logger.error("[SmsReceiver][onProcess] - bundle is null!");
				return;
			}
			// The "pdus" extra holds one element per PDU; getMessages casts each element to
			// byte[].
			Object[] pdus = (Object[]) bundle.get(INTENT_PARAM);
			if (pdus == null) {
				logger.error("[SmsReceiver][onProcess] - pdus is null!");
				return;
			}

			final List<Message> messages = new ArrayList<Message>();
			final List<Object> otherMessages = getMessages(messages, pdus);
			for (final Message message : messages) {
				processSmsMessage(message);
			}

			if (!messages.isEmpty() && otherMessages.isEmpty()) {
				logger.error("[SmsReceiver][onProcess] - Our messages [%s] other messages [%d]. Broadcast cancelled - other messages will not be processed!", messages.size(), otherMessages.size());
			}

			// Aborting only when nothing unmatched remains leaves mixed batches visible to later
			// receivers; an empty pdus array also aborts. The platform honours abortBroadcast only
			// for ordered broadcasts.
			if (otherMessages.isEmpty()) {
				abortBroadcast();
			}
		}
	}

	private void processSmsMessage(final Message message) {
		// Received sms
		logger.info("receive new sms [%s]", message);
		// The journal gets a fixed localized string, not the SMS text; the text goes only into the
		// notification.
		final String eventText = context.getResources().getString(R.string.str_eventlog_sms_received);
		journal.infoEvent(eventText);

		// @formatter:off
		final NotificationMessage notificationMessage = NotificationMessage
				.builder()
				.withMessage(message.getText())
				.withIntent(new Intent(context, Main.class))
				.withDefaultId()
				.shouldCancelPrevious()
				.shouldAutoCancel()
				.build();
		// @formatter:on
		notificationMessageManager.publish(notificationMessage);

		logger.info("receive new sms ---");
	}
}
