/*
 * Shows a "registering" progress dialog until a registration outcome is broadcast. It hands
 * BaseProgressDialogActivity a receiver and a matching filter for the registration-complete and
 * registration-failed actions. Either action simply closes the dialog, while
 * RegistrationActivity's own receiver shows the matching result dialog.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.ui.BaseProgressDialogActivity;

/**
 * A progress dialog to show while the registration is being completed
 */
public class RegisteringProgressDialogActivity extends BaseProgressDialogActivity
{
    @Override
    protected BroadcastReceiver getBroadcastReceiver()
    {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Both outcomes finish the dialog the same way; the success or failure message is
                // left to the activity that started it.
                if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE")) {
                    finish();
                } else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED")) {
                    finish();
                }
            }
        };
    }

    @Override
    protected IntentFilter getBroadcastIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        // The filter must list every action the receiver checks, or that broadcast never reaches
        // onReceive.
        intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE");
        intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED");
        return intentFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show registering text
        setText(R.string.loading_registering);
    }
}
