/*
 * Shows a full-screen progress view that cannot be dismissed and reacts to local broadcasts. Each
 * subclass supplies the receiver and the filter that selects its intents. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it hears broadcasts for the whole life
 * of the activity.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;

public abstract class BaseProgressDialogActivity extends Activity {

	@Inject
	private LocalBroadcastManager broadcastManager;

	/**
	 * The receiver is obtained once, while the instance is being constructed. The same object is
	 * later registered and unregistered.
	 */
	protected BroadcastReceiver broadcastReceiver = getBroadcastReceiver();


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// broadcastManager is an injected field, so injection must happen before registerReceiver
		// uses it.
		BaseApplication.getInjector().injectMembers(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog_activity);
		broadcastManager.registerReceiver(broadcastReceiver, getBroadcastIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		// do nothing, disable going back
	}

	/**
	 * Looks the view up on every call, so it works only after setContentView has run in onCreate.
	 */
	protected void setText(final int resourceId) {
		final TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(resourceId);
	}

	protected abstract IntentFilter getBroadcastIntentFilter();

	protected abstract BroadcastReceiver getBroadcastReceiver();
}
