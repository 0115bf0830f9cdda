/*
 * Entry screen with two buttons: OK starts SetupWizardActivity without an animation, and Skip
 * finishes this screen. OK does not finish this activity, so pressing back in the setup wizard
 * returns here.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.utils.UiUtils;

public class StartupWizardActivity extends Activity {

	private Button okButton;
	private Button skipButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs even though this class declares no injected fields, so any injected
		// members added later are filled before initializeUI.
		BaseApplication.getInjector().injectMembers(this);
		
		// The startup layout is inflated with the shared background drawable, and that view
		// becomes the content.
		View view = UiUtils.applyBackground(R.layout.startup_wizard, R.drawable.background, this);
        setContentView(view);
        initializeUI();
	}
	private void initializeUI() {
		okButton = (Button)findViewById(R.id.ok);
		okButton.setOnClickListener(okButtonOnClickListener);
		skipButton = (Button)findViewById(R.id.skip);
		skipButton.setOnClickListener(skipButtonOnClickListener);
	}
	private void startSetupWizard() {
		Intent intent = new Intent(getApplicationContext(), SetupWizardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	//-------------------------------------
	// OnClick Listeners
	//-------------------------------------
	private View.OnClickListener okButtonOnClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			startSetupWizard();
		}
	};
	private View.OnClickListener skipButtonOnClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			finish();
		}
	};
}
