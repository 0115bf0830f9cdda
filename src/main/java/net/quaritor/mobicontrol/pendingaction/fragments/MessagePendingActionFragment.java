/*
 * An invisible pending-action fragment that turns its arguments into a message bus message. A
 * subclass carries a TargetMessage annotation naming the destination and an optional action.
 * executePendingAction reads that annotation by reflection from the runtime class, builds a
 * Message carrying the fragment's arguments, and sends it silently.
 */
package net.quaritor.mobicontrol.pendingaction.fragments;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class MessagePendingActionFragment extends InvisiblePendingActionFragment {

	@Inject
	private MessageBus messageBus;

	@Inject
	private Logger logger;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);
	}

	@Override
	protected void executePendingAction() {
		// getClass returns the concrete subclass, so the annotation must sit on that subclass
		// itself. Without it, an error is logged and no message is sent.
		final TargetMessage annotation = getClass().getAnnotation(TargetMessage.class);
		if (annotation == null) {
			logger.error("[MessagePendingActionFragment][sendMessage] Message is not configured for %s", getClass().getCanonicalName());
		} else {
			final String destination = annotation.value();
			final String action = annotation.action();
			final Message message = Message.forDestinationAndAction(destination, action, getArguments());
			messageBus.sendMessageSilently(message);
		}
	}
}
