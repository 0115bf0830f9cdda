/*
 * A short-lived Activity that picks which pending-action UI to show each time it resumes. On
 * onResume it asks the injected PendingActionManager for the first immediate action item. If there
 * is one, its message is sent on the message bus; otherwise PendingActionActivity is started. It
 * then schedules its own finish after a three-second delay. Injection happens in onCreate, which
 * must run before onResume uses the injected fields.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class PendingActionUiDispatcher extends Activity {

	/**
	 * Delay in milliseconds before the activity finishes itself: 3000 ms is 3 seconds.
	 */
	private static final int PENDING_ACTION_COOLDOWN_TIME = 3000;

	@Inject
	private Logger logger;

	@Inject
	private MessageBus messageBus;

	@Inject
	private PendingActionManager pendingActionManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected fields stay null until this line runs, so nothing may use them earlier in
		// the lifecycle.
		BaseApplication.getInjector().injectMembers(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.warn("[PendingActionUiDispatcher][onResume]");
		dispatchPendingAction();

		// Each resume posts another delayed finish, so resuming twice within 3 seconds queues two
		// finish calls.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, PENDING_ACTION_COOLDOWN_TIME);
	}

	private void dispatchPendingAction() {
		logger.info("[PendingActionUiDispatcher][dispatchPendingAction] %s", pendingActionManager.getPendingActions());
		final Optional<PendingAction> firstPoppingActionItem = pendingActionManager.getFirstImmediateActionItem();
		if (firstPoppingActionItem.isPresent()) {
			logger.warn("[PendingActionUiDispatcher][dispatchPendingAction] Starting action %s", firstPoppingActionItem);
			startFirstPendingAction(firstPoppingActionItem.get());
		} else {
			logger.warn("[PendingActionUiDispatcher][dispatchPendingAction] Starting activity");
			startPendingActionActivity();
		}
	}

	private void startPendingActionActivity() {
		final Intent pendingActionActivity = new Intent(this, PendingActionActivity.class);
		startActivity(pendingActionActivity);
	}

	/**
	 * The caller only passes the value of a present Optional, so this null check never rejects
	 * anything on the current call path.
	 */
	private void startFirstPendingAction(final PendingAction action) {
		if (action != null) {
			messageBus.sendMessageSilently(action.getMessage());
		}
	}

}
