/*
 * Builds a dialog with a title, a custom message containing one clickable range, and a vertical
 * close button that finishes with RESULT_OK. Tapping the range also finishes with RESULT_OK, then
 * opens a chooser for a plain-text send intent pre-filled with an address, a subject and a body.
 * The body is formatted from the injected AgentVersion and HardwareInfo plus OsVersion values, so
 * injection in onCreate must run before any click can build it.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.pocketcontroller.R;

public class NumberOfDevicesExceededDialogActivity extends BaseDialogActivity {
	
	/**
	 * Both injected fields stay null until injectMembers runs in onCreate; getEmailInitialBodyText
	 * dereferences them.
	 */
	@Inject
	private AgentVersion version;
	@Inject
	private HardwareInfo hardwareInfo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);

		// The base class's content and introduction views are both removed, leaving only the
		// title, the custom message added by setupMainText, and the buttons.
		getContentLayout().removeView(getContentTextView());
		getContentLayout().removeView(getIntroductionTextView());
		setTitleText(R.string.number_of_devices_exceeded_dialog_title);
		setupMainText();	
		
        // add 'Close Application' button
		Button  closeAppButton =addButton(R.string.button_close_application, Orientation.VERTICAL);
		closeAppButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {setResult(Activity.RESULT_OK);finish(); } });
		
	}
	
	private void setupMainText()
	{
		ClickableSpan sendEmail = getSendEmailSpan();

		SpannableString mainString = new SpannableString(
				getString(R.string.number_of_devices_exceeded_dialog_main_text));
		// 71 and 87 are character offsets into the resource text and must stay within it and cover
		// the link words whenever the string or a translation changes.
		mainString.setSpan(sendEmail, 71, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Make the link clickable

		TextView mainMessageTextView = new TextView(this);
		mainMessageTextView.setText(mainString);
		mainMessageTextView.setTextColor(0xFFFFFFFF);
		mainMessageTextView.setLinkTextColor(getResources().getColor(R.color.YellowGreen));
		mainMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		getContentLayout().addView(mainMessageTextView);
		
	}

    /**
     * Builds the span's click handler: the dialog is finished first, then an ACTION_SEND intent
     * with type text/plain carries the recipient array, subject and formatted body to the chooser.
     */
    private ClickableSpan getSendEmailSpan() {
        ClickableSpan sendEmail = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.email_address)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getEmailInitialBodyText());
                
                startEmailActivity(intent);
            }
        };
        return sendEmail;
    }
    /**
     * The template must accept four arguments in this order: full agent version, OS release,
     * device model, Android device id; a placeholder that does not match its argument's type makes
     * String.format throw.
     */
    private String getEmailInitialBodyText() {
    	
    	getString(R.string.email_no_install_id);
    	String finalBody = getString(R.string.email_body_template);
    	
    	return String.format(finalBody, version.getFullVersion(), OsVersion.getVersionRelease(), OsVersion.getModel(), hardwareInfo.getAndroidDeviceId());
    }

    private void startEmailActivity(Intent emailIntent)
    {
        // Wrapping in createChooser makes the system always ask which app sends the message, using
        // the given chooser title.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.email_title)));
    }
}
