/*
 * First-run screen offering to email installation instructions to an address picked from a
 * spinner, or to skip to OptionsActivity. The spinner lists device email accounts, with the stored
 * registration email moved to the front and an "Other" entry last, which opens
 * EnterEmailDialogActivity for a manual address. Sending is delegated to
 * SendInstallationInstructionsModel, and its outcome arrives as a broadcast that this screen
 * listens for only between onResume and onPause. Success opens OptionsActivity; each failure shows
 * a toast and advances a failure state that changes the explanatory text and, on the second
 * failure, shows a help link.
 */
package net.quaritor.pocketcontroller.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.licensing.service.SendInstallationInstructionsModel;
import net.quaritor.pocketcontroller.licensing.service.utils.UserInfo;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.registration.EnterEmailDialogActivity;
import net.quaritor.pocketcontroller.utils.UiUtils;

public class SetupWizardActivity extends Activity {

	private final static int REQUEST_CODE_ENTER_EMAIL = 0;
	private TextView mainLink;
	private TextView mainText;
	private Button sendButton;
	private Button skipButton;
	private Spinner emailSpinner;
	@Inject private SendInstallationInstructionsModel sendInstallationInstructionsModel;
	@Inject PocketControllerSettings settings;
	private ArrayList<String> emailAccounts;
	private ArrayAdapter<String> emailAdapter;
	/**
	 * Counts send failures: NO_FAIL, then FIRST_FAIL after the first, then SECOND_FAIL after the
	 * second; later failures leave it at SECOND_FAIL.
	 */
	private enum EmailSendState
	{
		NO_FAIL,
		FIRST_FAIL,
		SECOND_FAIL;
	}
	private EmailSendState emailFailState = EmailSendState.NO_FAIL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);
		View view = UiUtils.applyBackground(R.layout.setup_wizard, R.drawable.background, this);
        setContentView(view);
        initializeUI();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the two calls stay paired; a
		// result broadcast arriving while the screen is paused is not seen here.
		IntentFilter intentFilter = new IntentFilter("net.quaritor.pocketcontroller.ACTION_EMAIL_SEND_RESULT");
		registerReceiver(emailSendResponseReceiver,intentFilter);		
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(emailSendResponseReceiver);
	}
	private void initializeUI() {
		mainText = (TextView)findViewById(R.id.main_text);
		mainText.setText(R.string.setup_email_body);
		
		mainLink = (TextView)findViewById(R.id.main_link);
		
		sendButton = (Button)findViewById(R.id.send);
		sendButton.setOnClickListener(sendButtonOnClickListener);
		
		skipButton = (Button)findViewById(R.id.skip);
		skipButton.setOnClickListener(skipButtonOnClickListener);
		
		emailSpinner = (Spinner)findViewById(R.id.email);
		emailAccounts = getListOfEmailAccounts();
		emailAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text, emailAccounts);
		emailSpinner.setAdapter(emailAdapter);
		emailSpinner.setOnItemSelectedListener(emailOnItemSelectedListener);
	}
	/**
	 * For accounts [a, b] and registration email b, the result is [b, a, Other]; if b were not on
	 * the device it would still be put first, giving [b, a, b?] only when absent, i.e. [b, a,
	 * Other] with b added.
	 */
	private ArrayList<String> getListOfEmailAccounts() {
		ArrayList<String> accounts = UserInfo.getAllEmailAccounts(this, AccountManager.get(this));
		
		String myEmailAddr = settings.getRegistrationEmail();
		
		// A null or empty registration email leaves the account order unchanged, with only "Other"
		// appended.
		if (myEmailAddr != null && !myEmailAddr.isEmpty()) {
			if(accounts.contains(myEmailAddr))	{
				accounts.remove(myEmailAddr);	}
			
			accounts.add(0,myEmailAddr);
		}

		// "Other" must stay the last entry, because didUserChooseOther compares the selected
		// position with size minus one.
		accounts.add("Other");	
		return accounts;
	}
	private void openOptions() {
		Intent intent = new Intent(getApplicationContext(), OptionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On success the entered address is put at index 0, shifting "Other" along so it remains
		// last; on cancel nothing is added. Either way index 0 is selected so the spinner moves
		// off "Other".
		if (requestCode == REQUEST_CODE_ENTER_EMAIL) {
			if (resultCode == Activity.RESULT_OK) {
				emailAccounts.add(0, data.getStringExtra("email"));
				emailAdapter.notifyDataSetChanged();
			}
			emailSpinner.setSelection(0);
		}
	}
	
	public void showDialogActivity(Class<?> dialogActivityClass, int requestCode)
	{
		Intent intent = new Intent(getApplicationContext(), dialogActivityClass);
		// NO_HISTORY keeps the dialog out of the back stack once it is left, and
		// EXCLUDE_FROM_RECENTS hides it from the recents list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivityForResult(intent, requestCode);
	}

	void handleEmailResponseError(Integer error, Context context) {
		// The boxed error is unboxed and compared with the numeric value of the NO_ERROR code; any
		// other value counts as a failure.
		if(error == net.quaritor.pocketcontroller.licensing.service.contracts.Error.Code.NO_ERROR.getValue()){
			Toast.makeText(context, R.string.email_instructions_sent, Toast.LENGTH_SHORT).show();
			openOptions();
		} else {
			Toast.makeText(context, R.string.email_instructions_sending_failed, Toast.LENGTH_SHORT).show();
			updateTextOnEmailFailure();
		}
	}
	
	void updateTextOnEmailFailure() {
		// Only NO_FAIL and FIRST_FAIL lead anywhere, so after the second failure the text and link
		// no longer change.
		if (emailFailState == EmailSendState.NO_FAIL) {
			handleFirstEmailSendFailure();
		} else if (emailFailState == EmailSendState.FIRST_FAIL) {
			handleSecondEmailSendFailure();

		}
	}
	
	void handleFirstEmailSendFailure() {
		emailFailState = EmailSendState.FIRST_FAIL;
		mainText.setText(R.string.setup_email_send_failed_first_try);
	}
	
	void handleSecondEmailSendFailure() {
		emailFailState = EmailSendState.SECOND_FAIL;
		mainText.setText(R.string.setup_email_send_failed_second_try);
		setupHelpLink();
	}

	void setupHelpLink() {

		mainLink.setText(R.string.help_dialog_desktop_link);
		mainLink.setTextColor(getResources().getColor(R.color.YellowGreen));
		// Underlining is added with OR so the view's existing paint flags are kept.
		mainLink.setPaintFlags(mainLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		mainLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link text resource also serves as the URL that ACTION_VIEW opens.
				String url=getResources().getString(R.string.help_dialog_desktop_link).toString();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i); }
		});
		
	}

	//-------------------------------------
	//	Click Listeners
	//-------------------------------------
	private View.OnClickListener sendButtonOnClickListener = new View.OnClickListener()  {
		public void onClick(View view) {
			// The spinner's current item is sent as the address; that item can be the literal
			// "Other" text if it is still selected.
			String email = emailSpinner.getSelectedItem().toString();
			sendInstallationInstructionsModel.sendInstallationInstructions(email);
		}
	};
	private View.OnClickListener skipButtonOnClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			openOptions();
		}
	};
	private AdapterView.OnItemSelectedListener emailOnItemSelectedListener = new AdapterView.OnItemSelectedListener()  {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (didUserChooseOther(position)) {
				showDialogActivity(EnterEmailDialogActivity.class, REQUEST_CODE_ENTER_EMAIL);
			}
		}

		// "Other" is always the last entry
		private boolean didUserChooseOther(int selectionIndex) {
			// For [b, a, Other], size is 3 and "Other" sits at index 2, so only position 2 opens
			// the email entry dialog.
			return selectionIndex == emailAccounts.size()-1;
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	private BroadcastReceiver emailSendResponseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the broadcast carries no result extra, the value 1 is used and goes through the
			// same NO_ERROR comparison.
			Integer error = intent.getIntExtra("EXTRA_EMAIL_SEND_RESULT", 1);
        	handleEmailResponseError(error,context);
		}
	};
}
