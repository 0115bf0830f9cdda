/*
 * Runs the enrollment form inside a host activity: it binds the views, validates what the user
 * types, builds an EnrollmentModel and tells the EnrollmentFormListener which kind of enrollment
 * to start. One set of views serves two modes. In the first, only the ID or server address field
 * is shown. In the second, that field is hidden but keeps its text, and the site name and device
 * class fields are shown; the mode is read back from the device class field's visibility. onCreate
 * must run before any other method, because it stores the parent and finds the views. onResume and
 * onPause register and unregister the bus listener that disables the enroll button while a
 * connection is in progress.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.ManualSubscription;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.EnrollmentUtils;
import net.quaritor.mobicontrol.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Bus registration happens explicitly in onResume and is removed in onPause, not at construction.
 */
@ManualSubscription
public class EnrollmentForm implements MessageListener {

    /**
     * Set in onCreate. All view lookups, string lookups and UI thread posts go through it, so no
     * method other than the constructor works before onCreate.
     */
    private Activity parent;

    private EditText enrollmentIdInput;

    private EditText deviceClassInput;

    private EditText siteNameInput;

    private TextView enrollmentStatus;

    private TextView enrollmentHint;

    private Button enrollButton;

    /**
     * Receives validation errors and the final enrollment request; it is required by
     * setOnActionListener.
     */
    private EnrollmentFormListener actionListener;

    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public EnrollmentForm(@NotNull final MessageBus messageBus, @NotNull final Logger logger){
        this.messageBus = messageBus;
        this.logger = logger;
    }


    public TextView getEnrollmentStatus() {
        return enrollmentStatus;
    }


    public void onCreate(Activity parent, Bundle savedInstanceState, EnrollmentFormListener actionListener) {
        logger.debug("[EnrollmentForm][onCreate] start .");
        Assert.notNull(parent, "parent parameter can't be null.");
        this.parent = parent;
        this.actionListener = actionListener;

        initializeControls();
        // The views must be found before the bundle state is applied, because restoring changes
        // their visibility and text.
        updateStateFromBundle(savedInstanceState);
        logger.debug("[EnrollmentForm][onCreate] start .");
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the mode and the ID text under the same keys that updateStateFromBundle reads
        // back.
        savedInstanceState.putBoolean("isAdditionalInfoVisible", isAdditionalInfoVisible());
        savedInstanceState.putString("EnrollmentInput", enrollmentIdInput.getText().toString());
    }

    public void onBackPressed(){
        // In the second mode, back returns to the first mode and puts the entered text back with
        // any debug marker stripped; in the first mode it finishes the parent.
        if (isAdditionalInfoVisible()) {
            toggleAdditionalInfoFieldsVisibility(false);
            enrollmentIdInput.setText(getPinOrServerAddress());
        } else {
            parent.finish();
        }
    }

    /**
     * Sets the enrollment Activity to Receive clicks on the Enroll Button
     *
     */
    public void setOnActionListener() {
        // Needs the listener stored by onCreate, which is why initializeControls calls this only
        // after onCreate has set actionListener.
        Assert.notNull(actionListener, "actionListener parameter can't be null.");
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before validation so that a second tap cannot start
                // another attempt. Every failure path re-enables it, as does a mode switch; after
                // a hand-off to the listener it is re-enabled by a connected or disconnected state
                // message.
                disableEnrollButton();
                getEnrollmentStatus().setText("");
                checkEnrollmentAndConnect();
            }
        });
    }

   /**
     * Initializes the controls.
     *
     */
    private void initializeControls() {
        logger.debug("[EnrollmentForm][initializeControls] start .");
        this.enrollmentIdInput = (EditText) parent.findViewById(R.id.EnrollmentIdField);
        this.deviceClassInput = (EditText) parent.findViewById(R.id.EnrollmentDeviceClass);
        this.siteNameInput = (EditText) parent.findViewById(R.id.EnrollmentSiteName);
        this.enrollmentStatus = (TextView) parent.findViewById(R.id.EnrollmentStatus);
        this.enrollmentHint = (TextView) parent.findViewById(R.id.EnrollmentHint);
        this.enrollButton = (Button) parent.findViewById(R.id.EnrollmentBtn);

        enrollmentIdInput.addTextChangedListener(new EnrollmentIdInputTextWatcher(this.enrollmentStatus));
        enrollmentIdInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        enrollmentIdInput.setOnEditorActionListener(new EnrollmentIdInputActionListener(parent, this.enrollButton));
        enrollmentIdInput.requestFocus();
        enrollButton.setVisibility(Button.VISIBLE);
        setOnActionListener();
        this.siteNameInput.setOnFocusChangeListener(new HintUpdaterFocusChangeListener(R.string.EnrollmentSiteName, this.siteNameInput));
        this.deviceClassInput.setOnFocusChangeListener(new HintUpdaterFocusChangeListener(R.string.EnrollmentDeviceClass, this.deviceClassInput));
        logger.debug("[EnrollmentForm][initializeControls] end.");
    }

    /**
     * Updated state of elements of the UI from the bundle
     *
     * @param savedInstanceState the data to restore the state
     */
    private void updateStateFromBundle(Bundle savedInstanceState) {
        logger.debug("[EnrollmentForm][updateStateFromBundle] start .");
        // A null bundle means a fresh start: first mode with an empty ID field. When the saved
        // mode is the second one, the ID field is not set from the bundle.
        boolean additionalInfoVisible = savedInstanceState!=null && savedInstanceState.getBoolean("isAdditionalInfoVisible");
        toggleAdditionalInfoFieldsVisibility(additionalInfoVisible);
        if (!additionalInfoVisible) {
            logger.debug("[EnrollmentForm][updateStateFromBundle] additionalInfoVisible %s", additionalInfoVisible);
            final String enrollmentInput = savedInstanceState == null ? "" : savedInstanceState.getString("EnrollmentInput");
            enrollmentIdInput.setText(enrollmentInput);
        }
        logger.debug("[EnrollmentForm][updateStateFromBundle] end.");
}

    /**
     * Shows and hides the additional field of enrollment information.
     * It also changes the elements of dialog that dependt on additional fields visibility.
     * @param visibleFlag sets the visibility
     */
    private void toggleAdditionalInfoFieldsVisibility(boolean visibleFlag) {
        logger.debug("[EnrollmentForm][toggleAdditionalInfoFieldsVisibility] start.");
        // The ID field is always shown in the opposite state to the two extra fields, and
        // isAdditionalInfoVisible reads the mode from deviceClassInput, so these visibilities must
        // change together.
        this.enrollmentIdInput.setVisibility(visibleFlag ? View.GONE : View.VISIBLE);
        this.deviceClassInput.setVisibility(visibleFlag ? View.VISIBLE : View.GONE);
        this.siteNameInput.setVisibility(visibleFlag ? View.VISIBLE : View.GONE);
        this.enrollButton.setText(visibleFlag ? R.string.str_btn_continue : R.string.EnrollButtonText);
        enrollmentStatus.setText("");
        final String hint = visibleFlag ? parent.getString(R.string.EnrollmentAdditionalInfoHintText) : parent.getString(R.string.EnrollmentHintText);
        enrollmentHint.setText(hint);
        logger.debug("[EnrollmentForm][toggleAdditionalInfoFieldsVisibility] end.");
        // Every mode switch re-enables the button, so after the first click on a server address
        // the button stays usable for the second step.
        enableEnrollButton();
    }

    /**
     * Validates the PIN text field to be populated with non empty text
     * in a valid format. Otherwise, an error is displayed.
     *
     * @param pin entered PIN
     * @return boolean indicating whether the validation was successful or not
     */
    private boolean validatePinFieldInput(String pin) {
        boolean valid = false;
        logger.debug("[EnrollmentForm][validatePinFieldInput] start.");
        // Empty input is not sent to the listener as an error; the status line only prompts for
        // the PIN. Non-empty input that is neither a server address nor a valid ID by the extended
        // check goes to onValidationError.
        if(TextUtils.isEmpty(pin)) {
            enrollmentStatus.setText(parent.getString(R.string.str_welcome_pin));
        } else {
            if(!validateEnrollmentInputFormat(pin)) {
                actionListener.onValidationError(parent.getString(R.string.EnrollmentWrongInput));
            } else {
                logger.debug("[EnrollmentForm][validatePinFieldInput] start.");
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Check the PIN and initiates a register
     */
    private void checkEnrollmentAndConnect() {
        // Trimmed before validation, so spaces around an ID or address do not make it fail.
        final String enrollmentId = enrollmentIdInput.getText().toString().trim();
        boolean pinIsValid = validatePinFieldInput(enrollmentId);
        if (!pinIsValid) {
            enableEnrollButton();
        } else {
            // Site name and device class are read only in the second mode; in the first mode they
            // are empty strings.
            final String siteName = isAdditionalInfoVisible()?siteNameInput.getText().toString():"";
            final String deviceClass = isAdditionalInfoVisible()?deviceClassInput.getText().toString():"";
            logger.debug("[%s][checkEnrollmentAndConnect] pin=%s, siteName=%s, deviceClass=%s", getClassName(), enrollmentId, siteName, deviceClass);

            EnrollmentModel model = createValidEnrollmentModel(enrollmentId, siteName, deviceClass);

            onValidationCompleted(model);
        }
    }

    private EnrollmentModel createValidEnrollmentModel(final String rawEnrollmentId, final String rawSiteName, final String rawDeviceClass) {
        final boolean isDebugModeRequired = EnrollmentUtils.isDebugModeRequired(rawEnrollmentId);
        String enrollmentId = EnrollmentUtils.extractDebugEnrollmentId(rawEnrollmentId);

        try {
            URI uri = new URI(enrollmentId);
            String serverAddressFromEnrollmentIdEntered = uri.getHost();
            if (!TextUtils.isEmpty(serverAddressFromEnrollmentIdEntered)) {
                enrollmentId = serverAddressFromEnrollmentIdEntered;
            }
        } catch (URISyntaxException e) {
            logger.warn("Enrollment ID is not server URI address: " + enrollmentId);
        }

        final boolean isEnrollmentIdValid = EnrollmentUtils.isEnrollmentIdValid(enrollmentId);

        final boolean isHostNameValid = NetworkUtils.isServerAddress(enrollmentId);

        final String siteName = (rawSiteName != null) ? rawSiteName.trim() : null;
        final String deviceClass = (rawDeviceClass != null) ? rawDeviceClass.trim() : null;
        final boolean isSiteNameValid = EnrollmentUtils.isSiteNameValid(siteName);
        final boolean isDeviceClassValid = EnrollmentUtils.isDeviceClassValid(deviceClass);

        return new EnrollmentModel(enrollmentId, siteName, deviceClass, isDebugModeRequired, isEnrollmentIdValid, isHostNameValid, isDeviceClassValid, isSiteNameValid);
    }


    /**
     * Validates whether PIN was in the correct form and then initiates enrollment
     *
     * @param model EnrollmentModel to be validated
     */
    private void onValidationCompleted(EnrollmentModel model) {
        logger.debug("[%s] Enrolling, the parameters are: %s " , getClassName(), model);
        // The host name check comes first, so input that is valid both as a server address and as
        // an ID is treated as a deployment server. A server address takes two clicks: the first
        // only reveals the extra fields, and the second enrolls if the site name is valid. Device
        // class validity is carried in the model and is not checked here.
        if (model.isHostName()) { //DS based enrollment
            if(!isAdditionalInfoVisible()){
                logger.debug("[%s] Requesting for the additional parameters" , getClassName());
                toggleAdditionalInfoFieldsVisibility(true);
            } else if (!model.isSiteNameValid()) {
                logger.debug("[%s] Site Name is not valid, abort.." , getClassName());
                enableEnrollButton();
                actionListener.onValidationError(parent.getString(R.string.EnrollmentMissingSiteName));
            } else {
                hideOnScreenKeyboard();
                logger.debug("[%s] Enrolling using the IP Address or Host Name: %s" , getClassName(), model.getEnrollmentId());
                actionListener.onDeploymentServerEnrollment(model);
            }
        } else if (model.isEnrollmentId()) {
            logger.debug("[%s] Enrolling using the Enrollment ID: %s" , getClassName(), model.getEnrollmentId());
            actionListener.onIdEnrollment(model);
        } else {
            enableEnrollButton();
            actionListener.onValidationError(parent.getString(R.string.EnrollmentWrongInput));
        }
    }

    /**
     * Hides the on screen keyboard
     */
    private void hideOnScreenKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(parent.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns the visibility state of the elements of the additional input Info
     *
     * @return boolean flag
     */
    private boolean isAdditionalInfoVisible() {
        // The mode flag has no field of its own; it is derived from the device class field's
        // visibility.
        return (deviceClassInput.getVisibility() == View.VISIBLE);
    }

    /**
     * Checks the Format of the Enrollment PIN
     *
     * @param textEntered PIN Code
     * @return boolean indicating whether the enrollment format is valid or not
     */
    private boolean validateEnrollmentInputFormat(String textEntered) {
        // Input passes this pre-check when it is a server address or passes the extended ID check;
        // createValidEnrollmentModel later applies the separate isEnrollmentIdValid check to the
        // processed value.
        return (NetworkUtils.isServerAddress(textEntered) || EnrollmentUtils.isEnrollmentIdValidEx(textEntered));
    }

    /**
     * Returns either PIN or Server address entered, without debug mode markers.
     *
     * @return String containing either PIN Or Server address
     */
    private String getPinOrServerAddress() {
        String pinOrServerAddress = enrollmentIdInput.getText().toString().trim();
        return EnrollmentUtils.extractDebugEnrollmentId(pinOrServerAddress);
    }



    /**
     * Stops listening for connection states while the form is not in the foreground, and
     * re-enables the button so that a connection started before the pause does not leave it
     * disabled.
     */
    public void onPause() {
        logger.debug("[%s][onPause] pause enrollment dialog." , getClassName());
        messageBus.unregisterListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
        enableEnrollButton();
    }

    public void onResume() {
        logger.debug("[%s][onResume] resume enrollment dialog." , getClassName());
        // Listens for connection states again once the form is back in the foreground.
        messageBus.registerListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
        enableEnrollButton();
    }

    @Override
    public void receive(@NotNull final Message message) throws MessageListenerException {
        String action = message.getAction();
        if (!Strings.isNullOrEmpty(action)) {
            if (isConnecting(action)) {
                disableEnrollButton();
            } else if (isDisconnected(action)) {
                enableEnrollButton();
            }
        }
    }

    /**
     * Enables the enroll button.
     */
    private void enableEnrollButton() {
        // Goes through runOnUiThread, which runs at once on the UI thread and posts otherwise, so
        // this can be called from receive on any thread.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("[%s][run] enabling enroll button", getClassName());
                enrollButton.setEnabled(true);
            }
        });
    }

    /**
     * Disables the enroll button.
     */
    private void disableEnrollButton() {
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("[%s][run] disabling enroll button", getClassName());
                enrollButton.setEnabled(false);
            }
        });
    }


    /**
     * Indicates whether current action is one of the connecting states.
     *
     * @param action - current action.
     * @return - TRUE if connecting, connecting to enrollment server or enrolling.
     */
    public static boolean isConnecting(@NotNull final String action) {
        // Matches the three states during which a new enrollment attempt must be blocked:
        // connecting, connecting to the enrollment server and enrolling.
        return action.equalsIgnoreCase(StateId.CONNECTING.name()) ||
                action.equalsIgnoreCase(StateId.CONNECTING_TO_ENROLLMENT_SERVER.name()) ||
                action.equalsIgnoreCase(StateId.ENROLLING.name());
    }

    /**
     * Indicates whether current action is one of the states that end connecting.
     *
     * @param action - current action.
     * @return - TRUE if disconnected or connected.
     */
    public static boolean isDisconnected(@NotNull final String action) {
        // Connected and disconnected both end an attempt, so either one makes the button usable
        // again.
        return action.equalsIgnoreCase(StateId.DISCONNECTED.name()) ||
                action.equalsIgnoreCase(StateId.CONNECTED.name());
    }

    private String getClassName(){
        return getClass().getSimpleName();
    }


}
