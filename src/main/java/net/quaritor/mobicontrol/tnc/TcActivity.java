/*
 * Shows the terms-and-conditions page from the stored link in a WebView and records the user's
 * decision. onCreate injects dependencies and then builds the UI. The page load is guarded by a
 * 30-second timeout, and either the timeout or a WebView error shows a blocking dialog that closes
 * the activity. Accept and reject update TcStorage's state, decision time and agent state and send
 * service commands over the MessageBus; a rejection during first enrollment starts un-enrollment.
 * isActivityAlive, cleared in onDestroy, keeps callbacks from showing dialogs or touching views
 * after destruction.
 */
package net.quaritor.mobicontrol.tnc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Calendar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

/**
 * This activity allows the user to enroll as long as he activates the checkbox.
 */
public class TcActivity extends Activity {
	private static final int MSG_TIMEOUT = 1;
	/**
	 * 30 * 1000 = 30000 ms, the delay before MSG_TIMEOUT abandons the load.
	 */
	private static final int TC_CONTENT_LOAD_TIMEOUT = 30 * 1000;
	private boolean isActivityAlive;

	@Inject
	private NetworkInfo defaultNetworkInfo;
	@Inject
	private Logger logger;
	@Inject
	private MessageBus messageBus;
	@Inject
	private TcStorage storage;
	@Inject
	private TcNotificationManager tcNotificationManager;

	private WebView webView;
	private Button acceptButton;
	private SafeDialog criticalErrorDialog;

	// displays the progress for un-enroll
	private SafeProgressDialog cancelEnrollmentProgress;

	private Handler timeoutHandler;

	private ProgressBar progressIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnc_activity);
		// Injection must come before initializeUI, which reads storage, logger and
		// defaultNetworkInfo.
		BaseApplication.getInjector().injectMembers(this);

		progressIndicator = (ProgressBar) findViewById(R.id.tc_progress);

		timeoutHandler = new Handler(new ErrorHandlerCallback());

		criticalErrorDialog = createCriticalErrorDialog();

		initializeUI();
		isActivityAlive = true;
	}

	private void showErrorDialog() {
		if (isActivityAlive) {
			criticalErrorDialog.show();
		}
	}

	private void initializeUI() {
		try {
			CheckBox acceptedCheckBox = (CheckBox) findViewById(R.id.tnc_checkbox);
			acceptButton = (Button) findViewById(R.id.tnc_accept_button);
			Button rejectButton = (Button) findViewById(R.id.tnc_reject_button);
			webView = (WebView) findViewById(R.id.tnc_content_textview);

			webView.setWebViewClient(new TCClient());
			webView.getSettings().setJavaScriptEnabled(false);
			webView.getSettings().setDomStorageEnabled(false);
			webView.getSettings().setSupportZoom(false);

			// The page stays hidden until onPageFinished shows it and hides the progress bar.
			webView.setVisibility(View.GONE);

			// Once accepted, the page is shown read-only: the checkbox and both buttons are
			// hidden.
			if (storage.getState().equals(TcState.ACCEPTED)) {
				acceptedCheckBox.setVisibility(View.GONE);
				acceptButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			}

			acceptedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					acceptButton.setEnabled(b);

					logger.debug("[TcActivity][onCheckedChanged] check box is: " + Boolean.toString(b));
				}
			});

			// Accept stays disabled until the checkbox is ticked; unticking disables it again.
			acceptButton.setEnabled(false);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					logger.debug("[TcActivity][onClick] accept clicked");
					acceptClicked();
				}
			});

			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					logger.debug("[TcActivity][onClick] reject clicked");
					rejectClicked();
				}
			});

			String storedUrl = storage.getLink();
			logger.debug("[TcActivity] tc link [%s]", storedUrl);
			// With an empty link nothing is loaded and no timeout is scheduled.
			if (!TextUtils.isEmpty(storedUrl)) {
				if (defaultNetworkInfo.isNetworkAvailable()) {
					webView.loadUrl(storedUrl);
					// If onPageFinished has not removed this message within 30 seconds, the
					// callback stops loading and shows the error dialog.
					timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TC_CONTENT_LOAD_TIMEOUT);
				} else {
					// Without a network the activity closes only when the terms were already
					// accepted; otherwise it stays open so the user can still decide.
					logger.debug("[TcActivity] No connection for showing T&C!!");
					Toast toast = Toast.makeText(TcActivity.this, R.string.tc_no_connection, Toast.LENGTH_LONG);
					toast.show();

					//If TC is already accepted, we can simply close the activity
					if (storage.getState().equals(TcState.ACCEPTED)) {
						//We can simply close the activity
						finish();
					}
				}
			}
		} catch (Exception e) {
			// Any failure while building the UI is only logged, and the activity stays open with
			// whatever was set up.
			logger.error("[TcActivity] Exception problem: ", e);
		}
	}

	private SafeDialog createCriticalErrorDialog() {
		SafeDialog.Builder builder = new SafeDialog.Builder(this);

		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.tc_content_fetch_error);
		// The dialog is not cancelable, so the OK button, which also finishes the activity, is the
		// only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});

		return builder.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is recorded in storage while the activity is in the foreground and cleared
		// when it pauses.
		storage.setTCVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		storage.setTCVisible(false);
	}

	private void removeCriticalErrorDialog() {
		criticalErrorDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityAlive = false;
		timeoutHandler.removeMessages(MSG_TIMEOUT);
		closeAllDialogs();
	}

	private void closeAllDialogs() {
		removeCriticalErrorDialog();
		if (cancelEnrollmentProgress != null) {
			cancelEnrollmentProgress.dismiss();
			cancelEnrollmentProgress = null;
		}
	}

	/**
	 * Called on user's acceptance.
	 * The correct steps according to the current state are performed.
	 */
	private void acceptClicked() {
		// State, decision time and the device-info message come first. The agent state then moves
		// from its pending value to the matching accepted one, so POST_ENROLLMENT_TC_PENDING
		// becomes POST_ENROLLMENT_TC_ACCEPTED. Any other prior state is logged and treated as
		// first-enrollment acceptance.
		storage.setState(TcState.ACCEPTED);
		storage.setDecisionTime(Calendar.getInstance().getTime());
		messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
		if (storage.getAgentTcState().equals(AgentTcState.FIRST_ENROLLMENT_TC_PENDING)) {
			storage.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
		} else if (storage.getAgentTcState().equals(AgentTcState.POST_ENROLLMENT_TC_PENDING)) {
			storage.setAgentTcState(AgentTcState.POST_ENROLLMENT_TC_ACCEPTED);
		} else {
			logger.debug("[TcActivity][acceptClicked] previous state was:" + storage.getAgentTcState().toString());
			storage.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
		}
		// After removing the notification, the activity finishes and Main is started to bring the
		// app back to the front.
		tcNotificationManager.removeTcNotification();
		//Finish the activity, if it is onTop of the stack
		finish();
		//Bring main app back to the top, if it is up
		startActivity(new Intent(this, Main.class));
	}

	/**
	 * Called on user's rejection.
	 * The correct steps according to the current state are performed.
	 */
	private void rejectClicked() {
		storage.setState(TcState.REJECTED);
		storage.setDecisionTime(Calendar.getInstance().getTime());
		// Only a rejection while FIRST_ENROLLMENT_TC_PENDING un-enrolls and keeps the activity
		// open behind a progress dialog. Every other agent state is recorded as
		// POST_ENROLLMENT_TC_REJECTED and the activity finishes.
		AgentTcState agentTcState = storage.getAgentTcState();
		if (agentTcState.equals(AgentTcState.FIRST_ENROLLMENT_TC_PENDING)) {
			unEnroll();
		} else {
			messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
			storage.setAgentTcState(AgentTcState.POST_ENROLLMENT_TC_REJECTED);
			finish();
		}
	}

	private void unEnroll() {
		// The indeterminate progress dialog stays until closeAllDialogs dismisses it in onDestroy;
		// the field holds it for that purpose.
		cancelEnrollmentProgress = new SafeProgressDialog(this);
		cancelEnrollmentProgress.setMessage(getString(R.string.tc_reject_dialog));
		cancelEnrollmentProgress.setCanceledOnTouchOutside(false);
		cancelEnrollmentProgress.setIndeterminate(true);
		cancelEnrollmentProgress.show();

		messageBus.sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
		messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());
	}

	@Override
	public void onBackPressed() {
		// call super (finish activity) when
		// - the TC status: ACCEPTED.
		if (storage.getState().equals(TcState.ACCEPTED)) {
			super.onBackPressed();
		} else {
			// Before acceptance, Back first walks the page history and counts as a rejection only
			// when no history is left.
			if (webView.canGoBack()) {
				// navigate to previous page
				webView.goBack();
			} else {
				rejectClicked();
			}
		}
	}

	private class ErrorHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message message) {
			boolean result = true;
			// Returns true only for MSG_TIMEOUT; returning false lets the Handler deal with other
			// messages itself.
			if (message.what == MSG_TIMEOUT) {
				webView.stopLoading();
				showErrorDialog();
			} else {
				result = false;
			}
			return result;
		}
	}

	private class TCClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView instead of leaving the app; returning true
			// tells the WebView the load was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			logger.error("[TcActivity$TCClient][onReceivedSslError] Got SSL error: " + error);
			// Cancelling makes the WebView abort the load that hit the certificate error; the
			// error is logged first.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isActivityAlive) {
				// A finished page cancels the pending timeout and swaps the progress bar for the
				// content.
				timeoutHandler.removeMessages(MSG_TIMEOUT);

				TcActivity.this.webView.setVisibility(View.VISIBLE);
				progressIndicator.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error shows the same dialog as the timeout, which finishes the activity when
			// OK is pressed.
			if (isActivityAlive) {
				showErrorDialog();
			}
		}
	}
}
