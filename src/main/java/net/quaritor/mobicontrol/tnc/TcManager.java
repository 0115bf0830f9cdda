package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.script.command.MessageBoxCommand;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Enables to display the Terms and Condition for enrolled devices and perform essential actions <br>
 * for TC accept or reject.
 */
public class TcManager {

	private final TcStorage storage;
	private final Context context;

	private final TcNotificationManager tcNotificationManager;
	private final TcIntentProvider intentProvider;
	private final MessageBoxCommand messageBoxCommand;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *        the service context
	 * @param storage
	 *        the storage.
	 * @param tcNotificationManager
	 *        the TC notification manager
	 * @param intentProvider
	 *        the intent provider
	 * @param messageBoxCommand
	 *        the {@link MessageBoxCommand}
	 */
	@Inject
	public TcManager(final Context context,
			final TcStorage storage,
			final TcNotificationManager tcNotificationManager,
			final TcIntentProvider intentProvider,
			final MessageBoxCommand messageBoxCommand) {
		// Only storage is checked. The other dependencies are stored as given.
		Assert.notNull(storage, "storage parameter can't be null.");
		this.storage = storage;
		this.context = context;
		this.tcNotificationManager = tcNotificationManager;
		this.intentProvider = intentProvider;
		this.messageBoxCommand = messageBoxCommand;
	}

	/**
	 * Sets the TC state to pending for acceptance (unless it was rejected), updates the agent TC state
	 * and shows the TC activity.
	 * 
	 * @param isShowIfMainActivityNotVisible
	 *        whether to show the TC activity even if the main activity is not visible
	 */
	public void showDialog(final boolean isShowIfMainActivityNotVisible) {
		// An earlier rejection is kept. Any other state becomes pending.
		if (!storage.getState().equals(TcState.REJECTED)) {
			storage.setState(TcState.PENDING_FOR_ACCEPTANCE);
		}
		final AgentTcState agentTcState = storage.getAgentTcState();
		// Any state at or beyond first-enrollment acceptance moves to post-enrollment pending.
		// Everything else restarts as first-enrollment pending.
		switch (agentTcState) {
			case FIRST_ENROLLMENT_TC_ACCEPTED:
			case POST_ENROLLMENT_TC_REJECTED:
			case POST_ENROLLMENT_TC_ACCEPTED:
			case POST_ENROLLMENT_TC_PENDING:
				storage.setAgentTcState(AgentTcState.POST_ENROLLMENT_TC_PENDING);
				break;
			default:
				// FIRST_ENROLLMENT_TC_PENDING
				// BEFORE_TC_STATUS_KNOWN;
				// FIRST_ENROLLMENT_TC_REJECTED
				storage.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_PENDING);
				break;
		}
		// Passing true shows the activity even when the main screen is not visible.
		if (isShowIfMainActivityNotVisible || storage.isMainVisible()) {
			context.startActivity(intentProvider.provideIntent(context));
		}
	}

	/**
	 * Display the TC notification.
	 */
	protected void showTcNotification() {
		tcNotificationManager.showTcNotification();
	}

	/**
	 * Remove the TC notification.
	 */
	protected void removeTcNotification() {
		tcNotificationManager.removeTcNotification();
	}

	/**
	 * Display the dialog when TC revoked.
	 */
	protected void showTcRemovedDialog() {
		final String[] msgBoxCmdArgs = { context.getString(R.string.tc_removed_dialog_text) };
		messageBoxCommand.execute(msgBoxCmdArgs);
	}

	//
	// Test helpers
	//

	@VisibleForTesting
	protected static class TcIntentProvider {
		public Intent provideIntent(final Context context) {
			final Intent tcIntent = new Intent(context, TcActivity.class);
			// NEW_TASK is required when starting an activity from a non-Activity context such as a
			// service.
			tcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return tcIntent;
		}
	}
}
