/*
 * Collects a user's registration details, builds a RegistrationInfo request, stores it in settings
 * and hands it to RegistrationModel. onCreate fills the fields from UserInfo and device data and
 * restores the email spinner by hand after rotation. It also registers a local broadcast receiver,
 * which onDestroy unregisters. The email spinner's last entry is an "Other" option that opens
 * EnterEmailDialogActivity. The Register button validates, shows a progress dialog and sends the
 * request. Broadcasts open result dialogs, and onActivityResult then sets this activity's result
 * and finishes it.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.licensing.service.RegistrationModel;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationInfo;
import net.quaritor.pocketcontroller.licensing.service.json.ObjectFactory;
import net.quaritor.pocketcontroller.licensing.service.utils.UserInfo;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.NoInternetDialogActivity;
import net.quaritor.pocketcontroller.ui.NumberOfDevicesExceededDialogActivity;
import net.quaritor.pocketcontroller.ui.OptionsActivity;
import net.quaritor.pocketcontroller.ui.StartupWizardActivity;
import net.quaritor.pocketcontroller.utils.StringUtils;
import net.quaritor.pocketcontroller.utils.UiUtils;

/**
 * Activity for SOTI registration.<br>
 * It sends a registration request keeping following fields: <code>
 * company name;
 * country;
 * device model;
 * email;
 * first name;
 * industry;
 * last name;
 * phone;
 * device id;
 * </code>
 */
public class RegistrationActivity extends Activity
{
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText companyEditText;
    /**
     * Its adapter wraps emailAccounts directly, so changes to that list appear in the spinner
     * after notifyDataSetChanged.
     */
    private CustomSpinner emailSpinner;
    /**
     * Backing list of the email spinner; the "Other" entry is always kept as the last element, and
     * new addresses are inserted at index 0.
     */
    private ArrayList<String> emailAccounts;
    private Spinner countrySpinner;
    private EditText phoneNumberEditText;
    private Spinner industrySpinner;
    private EditText deviceNameEditText;
    private CheckBox subscribeCheckBox;
    private TextView termsOfUse;

    @Inject
    private HardwareInfo hardwareInfo;
    @Inject
    private ObjectFactory objectFactory;
    @Inject
    private RegistrationModel model;
    @Inject
    private PocketControllerSettings settings;
    @Inject
    private LocalBroadcastManager broadcastManager;

    /**
     * Request codes tell onActivityResult which dialog returned; only COMPLETE, FAILED,
     * ENTER_EMAIL and NUMBER_OF_DEVICES_EXCEEDED are acted on there, and the rest fall through
     * with no effect.
     */
    private static final int REQUEST_CODE_ENTER_EMAIL = 0;
    private static final int REQUEST_CODE_REGISTRATION_STARTED = 1;
    private static final int REQUEST_CODE_REGISTRATION_COMPLETE = 2;
    private static final int REQUEST_CODE_REGISTRATION_FAILED = 3;
    private static final int REQUEST_CODE_REGISTRATION_NO_INTERNET = 4;
    private static final int REQUEST_CODE_SETUP_PASSWORD = 5;
    private static final int REQUEST_CODE_NUMBER_OF_DEVICES_EXCEEDED = 6;

    /**
     * Broadcast handler for registration events
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            // Each registration outcome opens its own dialog; the returning request code then
            // drives onActivityResult.
            if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE")) {
                showDialogActivity(RegistrationCompleteDialogActivity.class, REQUEST_CODE_REGISTRATION_COMPLETE);
            } else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED")) {
                showDialogActivity(RegistrationFailedDialogActivity.class, REQUEST_CODE_REGISTRATION_FAILED);
            } else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_NUMBER_OF_DEVICES_EXCEEDED")) {
                showDialogActivity(NumberOfDevicesExceededDialogActivity.class, REQUEST_CODE_NUMBER_OF_DEVICES_EXCEEDED);
            }
        }
    };

    /**
     * Selection listener for email spinner; selecting the last item ("Other") asks for a new email
     */
    private AdapterView.OnItemSelectedListener emailOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            if (position == emailAccounts.size() - 1) {
                showDialogActivity(EnterEmailDialogActivity.class, REQUEST_CODE_ENTER_EMAIL);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {}
    };

    private void showToast(int message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Get registration intent filter
     *
     * @return Registration intent filter
     */

    private IntentFilter getIntentFilter()
    {
        // Lists exactly the three actions that broadcastReceiver compares against.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE");
        intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED");
        intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_NUMBER_OF_DEVICES_EXCEEDED");
        return intentFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = UiUtils.applyBackground(R.layout.registration_screen, R.drawable.background, this);
        setContentView(view);
        BaseApplication.getInjector().injectMembers(this);
        setupEntryFields();
        setupStaticFields();
        setupCountrySpinner();

        // Small hack to get rotation to work. Unfortunately Spinner isn't saving/restoring its state, so set/restore it manually.
        if (savedInstanceState != null) {
            // These keys are written by onSaveInstanceState; a missing array falls back to
            // rebuilding the list from the device accounts.
            String[] emailsArray = savedInstanceState.getStringArray("emailSpinnerValues");
            if (emailsArray == null) {
                setupEmailSpinner();
            } else {
                int numEmails = emailsArray.length;
                int selectedEmail = savedInstanceState.getInt("emailSpinnerSelected");

                // Rebuilds the list from the saved array, so "Other" stays last and any address
                // entered earlier survives rotation.
                emailAccounts = new ArrayList<String>();
                for (int i = 0; i < numEmails; i++) {
                    emailAccounts.add(i, emailsArray[i]);
                }
                ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text, emailAccounts);
                emailSpinner = new CustomSpinner(this);
                emailSpinner = (CustomSpinner) findViewById(R.id.email);
                emailSpinner.setAdapter(emailAdapter);
                emailSpinner.setOnItemSelectedListener(emailOnItemSelectedListener);
                // Restores the saved position, for example 0 after a new address was inserted at
                // the front.
                emailSpinner.setSelection(selectedEmail);
            }
        } else {
            setupEmailSpinner();
        }

        setupIndustrySpinner();
        setupSubscriptionCheckbox();
        setupButtons();
        setupTermsOfUseText();
        // Registered here and unregistered in onDestroy, so result broadcasts are handled for the
        // whole life of this activity.
        broadcastManager.registerReceiver(broadcastReceiver, getIntentFilter());
    }

    /**
     * Fill in all registration entry fields that have known values and haven't already been filled in.
     */
    private void setupEntryFields()
    {
        firstNameEditText = (EditText) findViewById(R.id.first_name);
        // Name and phone fields are prefilled from UserInfo; the company field is left empty for
        // the user.
        firstNameEditText.setText(UserInfo.getFirstName(this));

        lastNameEditText = (EditText) findViewById(R.id.last_name);
        lastNameEditText.setText(UserInfo.getLastName(this));

        phoneNumberEditText = (EditText) findViewById(R.id.phone_number);
        phoneNumberEditText.setText(UserInfo.getPhoneNumber(this));

        companyEditText = (EditText) findViewById(R.id.company);
    }

    /**
     * Fill in all static information (no edit fields).
     */
    private void setupStaticFields()
    {
        deviceNameEditText = (EditText) findViewById(R.id.device_name);
        // Device name is manufacturer and model joined by a space, for example manufacturer "Acme"
        // and model "X1" give "Acme X1".
        deviceNameEditText.setText(String.format("%s %s", OsVersion.getManufacturerName(), OsVersion.getModel()));
    }

    /**
     * Setup country spinner
     */
    private void setupCountrySpinner()
    {
        countrySpinner = (Spinner) findViewById(R.id.country);
        List<String> countries = Arrays.asList(StringUtils.getCountryList(this));
        // indexOf gives -1 when the stored country is not in the list, and the check below then
        // leaves the spinner's default selection.
        int curCountryIndex = countries.indexOf(UserInfo.getCountry(this));

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text, countries);
        countrySpinner.setAdapter(countryAdapter);
        // Index 0 is skipped because the spinner already shows the first item by default.
        if (curCountryIndex > 0) {
            countrySpinner.setSelection(curCountryIndex);
        }
    }

    /**
     * Setup email spinner
     */

    private void setupEmailSpinner()
    {

        emailSpinner = new CustomSpinner(this);
        emailSpinner = (CustomSpinner) findViewById(R.id.email);

        // Insert all email accounts into spinner
        AccountManager accountManager = AccountManager.get(this);
        // Device email accounts fill the list first; "Other" is appended after the adapter is
        // attached, which works because the adapter shares this same list.
        emailAccounts = UserInfo.getAllEmailAccounts(this, accountManager);

        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text, emailAccounts);
        emailSpinner.setAdapter(emailAdapter);

        // The listener is attached before the selection is set, so a selection event reaches it
        // once the spinner is set up.
        emailSpinner.setOnItemSelectedListener(emailOnItemSelectedListener);

        // Insert Other option that can be selected for specifying other email
        emailAccounts.add(getString(R.string.registration_other));

        // Select first item in spinner
        emailSpinner.notifyDataSetChanged();
        // Starts on the first entry, which is "Other" when the device has no accounts.
        emailSpinner.setSelection(0);
    }

    /**
     * Setup industry spinner
     */
    private void setupIndustrySpinner()
    {
        industrySpinner = (Spinner) findViewById(R.id.industry);
        ArrayAdapter<String> industryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text, StringUtils.getIndustryList(this));
        industrySpinner.setAdapter(industryAdapter);
    }

    /**
     * Setup subscription checkbox
     */
    private void setupSubscriptionCheckbox()
    {
        subscribeCheckBox = (CheckBox) findViewById(R.id.subscribe_checkbox);
        subscribeCheckBox.setChecked(true);
    }

    /**
     * Setup registration buttons
     */
    private void setupButtons()
    {
        Button registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setOnClickListener(getRegisterOnClickListener());

        Button skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(getSkipOnClickListener());
    }

    /**
     * Setup SOTI agreement text (terms of use)
     */
    private void setupTermsOfUseText()
    {
        // The big block of text at the bottom
        TextView termsOfUseTextView = (TextView) findViewById(R.id.terms_of_use);
        String termsOfUseHtml = getString(R.string.registration_soti_agreement);
        termsOfUseTextView.setText(Html.fromHtml(termsOfUseHtml));
        termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Save spinner state, as the spinner doesn't save its own state correctly.
        SpinnerAdapter emailAdapter = emailSpinner.getAdapter();
        // The items are copied out of the adapter, including "Other", so onCreate can restore both
        // the list and its order.
        int numEmails = emailAdapter.getCount();

        String[] emailsArray = new String[numEmails];
        for (int i = 0; i < numEmails; i++) {
            emailsArray[i] = (String) emailAdapter.getItem(i);
        }
        savedInstanceState.putStringArray("emailSpinnerValues", emailsArray);
        savedInstanceState.putInt("emailSpinnerSelected", emailSpinner.getSelectedItemPosition());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not left registered after the
        // activity is destroyed.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private void startStartupWizard()
    {
        Intent startupWizardServiceIntent = new Intent(getApplicationContext(), StartupWizardActivity.class);
        // Starts the wizard without a transition animation.
        startupWizardServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(startupWizardServiceIntent);
    }

    /**
     * Called when returning back from dialog activity started with <code>startActivityForResult</code>. Will handle email and registration results.
     *
     * @param requestCode
     *            Request code
     * @param resultCode
     *            Result code(RESULT_OK if positive response, RESULT_CANCELED if negative)
     * @param data
     *            Extended data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Complete and failed results are handled alike, and the dialog's resultCode is ignored,
        // so both RESULT_CANCELED buttons still end registration.
        if ((requestCode == REQUEST_CODE_REGISTRATION_COMPLETE) || (requestCode == REQUEST_CODE_REGISTRATION_FAILED)) {

            // Registration finished, return control back to the caller
            setResult(RESULT_OK);

            // Reset reminder to setup password
            settings.resetPasswordSetupReminderFlag();

            // Show password setup dialog
            showDialogActivity(OptionsActivity.class, REQUEST_CODE_SETUP_PASSWORD);
            // Finishing right after starting OptionsActivity returns RESULT_OK to this activity's
            // caller while the password dialog stays on screen.
            finish();

        } else if (requestCode == REQUEST_CODE_ENTER_EMAIL) {

            // RESULT_OK means the dialog validated the address and put it under
            // EnterEmailDialogActivity.EXTRA_EMAIL.
            if (resultCode == RESULT_OK) {
                // A valid email was entered
                String enteredEmail = data.getStringExtra(EnterEmailDialogActivity.EXTRA_EMAIL);
                processEnteredEmail(enteredEmail);
                // Focus moves on to the phone field, the next entry after the email.
                phoneNumberEditText.requestFocus();
            } else if (resultCode == RESULT_CANCELED) {
                // The user cancelled entering an email
                emailSpinner.setSelection(0);
            }
        } else if (requestCode == REQUEST_CODE_NUMBER_OF_DEVICES_EXCEEDED) {
            // User got warning about exceeding number of devices allowed.
            // Exit application to discourage their use.
            Intent exitIntent = new Intent();
            // The caller receives this extra with RESULT_OK and can use it to exit the
            // application.
            exitIntent.putExtra("EXTRA_EXIT_APPLICATION_FLAG", true);
            setResult(RESULT_OK, exitIntent);
            finish();
        }
    }

    /**
     * Verify that it is in a list - if it is, select it, if not, create it.
     *
     * @param enteredEmail
     *            The email entered by the user
     */
    private void processEnteredEmail(String enteredEmail)
    {
        // Keeps the list free of duplicates; an address already present is selected rather than
        // added again.
        if (doesEmailAlreadyExist(enteredEmail)) {
            selectExistingEmail(enteredEmail);
        } else {
            addAndSelectNewEmail(enteredEmail);
        }
    }

    private boolean doesEmailAlreadyExist(String enteredEmail)
    {
        boolean emailExists = true;
        int emailIndexMatch = emailAccounts.indexOf(enteredEmail);

        // The entered email address doesn't exist in the spinner yet
        if (emailIndexMatch == -1) {
            emailExists = false;
        }

        return emailExists;
    }

    private void selectExistingEmail(String existingEmail)
    {
        int emailIndex = emailAccounts.indexOf(existingEmail);
        emailSpinner.setSelection(emailIndex);
    }

    private void addAndSelectNewEmail(String email)
    {
        // Add the entered email to the front of the list (index 0) and select it
        emailAccounts.add(0, email);
        emailSpinner.notifyDataSetChanged();
        emailSpinner.setSelection(0);
    }

    public void showDialogActivity(Class<?> dialogActivityClass, int requestCode)
    {
        Intent dialogIntent = new Intent(getApplicationContext(), dialogActivityClass);
        // NO_HISTORY drops the dialog from the back stack once it is left; EXCLUDE_FROM_RECENTS
        // hides it from the recent-apps list.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                              | Intent.FLAG_ACTIVITY_CLEAR_TOP
                              | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(dialogIntent, requestCode);
    }

    /**
     * Validate all registration entry fields
     *
     * @return true if registration details are valid
     */
    private boolean validateAllFields()
    {
        FieldValidator fieldValidator = new FieldValidator(this);
        boolean validationResult = true;

        // The count includes the "Other" entry, so a value of 1 means no real address is
        // available.
        int emailCount = emailAccounts.size();

        // Checks stop at the first failure, so only one error toast shows and focus moves to the
        // first field that failed.
        if (!fieldValidator.validateEditText(firstNameEditText, R.string.error_please_enter_first_name)) {
            firstNameEditText.requestFocus();
            validationResult = false;
        } else if (!fieldValidator.validateEditText(lastNameEditText, R.string.error_please_enter_last_name)) {
            lastNameEditText.requestFocus();
            validationResult = false;
        } else if (emailCount <= 1) { // only the Other option, no email address
            emailSpinner.requestFocus();
            showDialogActivity(EnterEmailDialogActivity.class, REQUEST_CODE_ENTER_EMAIL);
            fieldValidator.showErrorToast(R.string.error_please_enter_email);
            validationResult = false;
        }
        return validationResult;
    }

    /**
     * Check if internet is available.
     *
     * @return true if Internet is available, false otherwise.
     */

    private boolean isInternetAvailable()
    {
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();

        // A null active network counts as offline and opens the no-internet dialog before false is
        // returned.
        if (info == null) {
            showDialogActivity(NoInternetDialogActivity.class, REQUEST_CODE_REGISTRATION_NO_INTERNET);
            return false;
        }

        return true;

    }

    /**
     * Create onclick listener for Register button
     *
     * @return onclick listener for Register
     */

    private View.OnClickListener getRegisterOnClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Registration is sent only when validateAllFields returns true; otherwise its
                // toast and focus change are the only effects.
                if (validateAllFields()) {
                    register();
                }
            }
        };
    }

    /**
     * Create onclick listener for Skip button
     *
     * @return onclick listener for skip button
     */

    private View.OnClickListener getSkipOnClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Skipping registration, notify the caller
                setResult(RESULT_CANCELED);
                // Finishing with RESULT_CANCELED tells the caller registration was skipped;
                // nothing is saved or sent.
                finish();
            }
        };
    }

    /**
     * Start registration. Save registration data in settings, send request to server.
     */
    private void register()
    {
        // The progress dialog opens before the request is built and sent. It closes itself when
        // the complete or failed broadcast arrives.
        showDialogActivity(RegisteringProgressDialogActivity.class, REQUEST_CODE_REGISTRATION_STARTED);
        String company = companyEditText.getText().toString();
        String country = countrySpinner.getSelectedItem().toString();
        String deviceName = deviceNameEditText.getText().toString();
        // The selected spinner text becomes the email sent to the server and stored in settings.
        String email = emailSpinner.getSelectedItem().toString();
        String firstName = firstNameEditText.getText().toString();
        String industry = industrySpinner.getSelectedItem().toString();
        String lastName = lastNameEditText.getText().toString();
        String phoneNumber = phoneNumberEditText.getText().toString();
        boolean subscribedToNotifications = subscribeCheckBox.isChecked();

        // Build request
        final RegistrationInfo registrationInfo = new RegistrationInfo();
        registrationInfo.setCompanyName(company);
        registrationInfo.setCountry(country);
        registrationInfo.setDeviceModel(deviceName);
        registrationInfo.setEmail(email);
        registrationInfo.setFirstName(firstName);
        registrationInfo.setLastName(lastName);
        registrationInfo.setIndustry(industry);
        registrationInfo.setPhoneNumber(phoneNumber);
        registrationInfo.setDeviceId(hardwareInfo.getAndroidDeviceId());
        registrationInfo.setSubscribedToNotifications(subscribedToNotifications);

        // Save registration info to settings
        String registrationInfoJson = objectFactory.serialize(registrationInfo);
        // The serialized request and the email are stored before the request is sent, so they are
        // kept even if registration later fails.
        settings.setRegistrationInfoJson(registrationInfoJson);
        settings.setRegistrationEmail(email);

        // Send registration request to server
        model.registerUser(registrationInfo);
    }
}
