/*
 * Shows the registration-complete dialog, with the number of registered devices and the allowed
 * limit read from PocketControllerSettings. Both counts are read in onCreate before the
 * introduction text is formatted from them. The Ok button closes the dialog with RESULT_CANCELED,
 * and RegistrationActivity ignores that code for this request.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;

import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.BaseDialogActivity;

public class RegistrationCompleteDialogActivity extends BaseDialogActivity
{
    @Inject
    private PocketControllerSettings settings;

    private int     registeredDeviceNumber;
    private int     registeredDeviceLimit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These values must be read before getIntroductionText runs, because it formats the text
        // from these fields.
        registeredDeviceNumber = settings.getNumberOfRegisteredDevices();
        registeredDeviceLimit = settings.getNumberOfAllowedDevices();

        setTitleText(R.string.registration_complete_dialog_title);
        setIntroductionText(getIntroductionText());
        setContentText(R.string.registration_complete_dialog_content);

        addButton(R.string.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // RegistrationActivity treats this request code as finished whatever the result
                // code, so RESULT_CANCELED still leads to the password setup step.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private String getIntroductionText()
    {
        String introductionText = getString(R.string.registration_complete_dialog_introduction);
        // The resource string takes the two counts in order, for example 3 registered of 5 allowed
        // fills its two integer placeholders with 3 and 5.
        return String.format( introductionText, registeredDeviceNumber, registeredDeviceLimit );
    }
}
