/*
 * Shows a dialog describing the active password policy and, on OK, opens the system screen for
 * setting a new password. The title depends on the int PASSWORD_STATUS extra. The message is a
 * fixed string followed by the active policy's warning text. When the active policy's quality is
 * UNSPECIFIED, the activity finishes during onCreate.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.common.R;

public class PasswordPolicyDialogActivity extends PolicyDialogActivity {

	/**
	 * Key of the int extra that setTitle reads to choose the dialog title.
	 */
	public static final String PASSWORD_STATUS = "password_status";

    /**
     * These are the values of the PASSWORD_STATUS int extra.
     */
    public static final int PASSWORD_AGE_OK = 0;
    public static final int PASSWORD_EXPIRING = 1;
    public static final int PASSWORD_EXPIRED = 2;
    public static final int PASSWORD_ADMIN_PROMPT_CHANGE = 3;

    @Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);

        // A policy with unspecified quality places no requirement on the password, so there is
        // nothing to show and the activity finishes.
        if(passwordPolicyProcessor.getActivePolicy().getPasswordQuality() == DefaultPasswordQuality.UNSPECIFIED)
        {
            finish();
        }
	}

	@Override
	protected boolean doFinishOnPause() {
		return true;
	}

    @Override
	protected void setTextMessages(MessageBoxDialog msg) {

        setTitle(msg);

        // The warning text is appended directly, with no separator, after the content string.
        String message = getString(R.string.str_passwordpolicydialog_content) + this.getAuthenticationPolicy();
        msg.setMessage(message);
    }


    private void setTitle(MessageBoxDialog msg) {

        String title;
        // getExtras must be non-null; if the key is absent, Bundle.getInt returns 0, which selects
        // the PASSWORD_AGE_OK title.
        int status = getIntent().getExtras().getInt(PASSWORD_STATUS);

        switch (status) {
            case PASSWORD_AGE_OK: {
                title = getString(R.string.str_passwordpolicydialog_title);
                break;
            }
            case PASSWORD_EXPIRING: {
                title = getString(R.string.str_passwordexpiringdialog_title);
                break;
            }
            case PASSWORD_EXPIRED: {
                title = getString(R.string.str_passwordexpireddialog_title);
                break;
            }
            case PASSWORD_ADMIN_PROMPT_CHANGE: {
                title = getString(R.string.str_passwordchangedialog_title);
                break;
            }
            // Any status outside 0 to 3 gives an empty title.
            default: {
                title = "";
                break;
            }
        }

        msg.setTitle(title);
    }

	@Override
	protected void onMessageBoxOkPressed() {
	    // Skips launching when the activity is already finishing, for example after onCreate
	    // called finish for an unspecified policy.
	    if(!isFinishing()){
            // This action string is the platform's DevicePolicyManager.ACTION_SET_NEW_PASSWORD;
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of that screen in the task
            // instead of stacking a new one.
            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
	}

    /**
     * Reads the active policy again on each call and logs its quality and the resulting text
     * before returning the text.
     */
    private String getAuthenticationPolicy(){

        PasswordPolicy passwordPolicy = passwordPolicyProcessor.getActivePolicy();

        getLogger().debug("[*] current policy [%s]", passwordPolicy.getPasswordQuality());

        String sPolicy = passwordPolicy.getWarningText(this);
        getLogger().debug("[*] sPolicy [%s]", sPolicy);

        return sPolicy;
    }
}
