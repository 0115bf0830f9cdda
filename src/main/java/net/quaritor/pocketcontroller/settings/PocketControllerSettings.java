package net.quaritor.pocketcontroller.settings;

import com.google.inject.Inject;

import java.util.Calendar;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.pocketcontroller.licensing.state.State;

/**
 * Boolean and int getters fall back to a default when a key has no value; string getters return
 * null instead.
 */
public class PocketControllerSettings {
    private static final StorageKey OPTIONS_PWD_SETUP_REMINDER_FLAG = StorageKey.fromString("opts-firststart-flag");
    private static final StorageKey OPTIONS_AUTOSTART_FLAG = StorageKey.fromString("opts-autostart-flag");


    private static final StorageKey REGISTRATION_EMAIL = StorageKey.fromString("registration-email");
    private static final StorageKey REGISTRATION_INFO_JSON = StorageKey.fromString("registration-info-json");
    private static final StorageKey NUMBER_OF_ALLOWED_DEVICES = StorageKey.fromString("number-of-allowed-devices");
    private static final StorageKey NUMBER_OF_REGISTERED_DEVICES = StorageKey.fromString("number-of-registered-devices");
    private static final StorageKey APPLICATION_LICENSE_STATE = StorageKey.fromString("application-license-state");
    private static final StorageKey LICENSING_VALIDATION_STATE = StorageKey.fromString("licensing-validation-state");
    private static final StorageKey REGISTRATION_SERVICE_URL = StorageKey.fromString("registration-service-url");


    // Stored password options
    private static final StorageKey OPTIONS_KEYSTR_CONFIG_PASSWORD_FLAG =
            StorageKey.fromString("opts-pswd-flag");
    private static final StorageKey OPTIONS_KEYSTR_CONFIG_PASSWORD_STR =
            StorageKey.fromString("opts-pswd-str");

    // Enabled/disabled Wi-Fi connection
    private static final StorageKey OPTIONS_KEYSTR_CONFIG_WIFI_CONN_FLAG =
            StorageKey.fromString("opts-conn-wifi-flag");

    // User must accept Wi-Fi connection
    private static final StorageKey OPTIONS_KEYSTR_CONFIG_WIFI_USR_ACCEPT_FLAG =
            StorageKey.fromString("opts-conn-wifi-usr-accept-flag");

    private final SettingsStorage storage;

    private final boolean autostartDefaultValue = true;
    private final boolean wifiAllowedDefaultValue = true;
    private final boolean userMustAcceptConnectionDefaultValue = false;
    /**
     * Fallback when neither the license key nor the validation key yields an integer.
     */
    private final State.LicenseState applicationLicenseStateDefaultValue = State.LicenseState.NOT_REGISTERED;


    @Inject
    public PocketControllerSettings(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Adds calendar days in the default time zone, keeping the local wall-clock time; e.g. days =
     * 7 gives the epoch millis one week ahead, and a negative value goes back.
     */
    private Long timeDaysFromNow(int days) {
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    public boolean getAutostartFlag() {
        return storage.getValue(OPTIONS_AUTOSTART_FLAG).getBoolean().or(autostartDefaultValue);
    }

    public void setAutostartFlag(final boolean newFlagValue) {
        storage.setValue(OPTIONS_AUTOSTART_FLAG, StorageValue.fromBoolean(newFlagValue));
    }

    /**
     * Get stored password value
     */
    public String getPassword() {
        // Null when no password has been stored.
        return storage.getValue(OPTIONS_KEYSTR_CONFIG_PASSWORD_STR).getString().orNull();
    }

    /**
     * Update password
     *
     * @param newPassword - new password string value
     */
    public void setPassword(final String newPassword) {
        // Overwrites any previous value; unlike the registration setters, there is no null or
        // empty check before writing.
        storage.setValue(OPTIONS_KEYSTR_CONFIG_PASSWORD_STR, StorageValue.fromString(newPassword));
    }

    /**
     * Check if password flag is enabled
     */
    public boolean getPasswordFlag() {
        return storage
                .getValue(OPTIONS_KEYSTR_CONFIG_PASSWORD_FLAG)
                .getBoolean()
                .or(Boolean.FALSE);
    }

    /**
     * Update password flag value
     *
     * @param passwordFlag - flag value
     */
    public void setPasswordFlag(final boolean passwordFlag) {
        storage.setValue(OPTIONS_KEYSTR_CONFIG_PASSWORD_FLAG, StorageValue.fromBoolean(passwordFlag));
    }

    /**
     * Check if Wi-Fi connection allowed
     *
     * @return True - if Wi-Fi connection is allowed by user
     */
    public boolean getWiFiConnectionAllowed() {
        return storage
                .getValue(OPTIONS_KEYSTR_CONFIG_WIFI_CONN_FLAG)
                .getBoolean()
                .or(wifiAllowedDefaultValue);
    }

    /**
     * Update Wi-Fi connection flag value
     *
     * @param connectionAllowed - flag value
     */
    public void setWiFiConnectionAllowed(final boolean connectionAllowed) {
        storage.setValue(OPTIONS_KEYSTR_CONFIG_WIFI_CONN_FLAG, StorageValue.fromBoolean(connectionAllowed));
    }

    /**
     * Check if action is needed on server side prior to accepting client connection
     *
     * @return True if action required
     */
    public boolean getUserMustAcceptConnectionFlag() {
        return storage
                .getValue(OPTIONS_KEYSTR_CONFIG_WIFI_USR_ACCEPT_FLAG)
                .getBoolean()
                .or(userMustAcceptConnectionDefaultValue);
    }

    /**
     * Update flag value - action on server is required?
     *
     * @param flag - flag value
     */
    public void setUserMustAcceptConnectionFlag(final boolean flag) {
        storage.setValue(OPTIONS_KEYSTR_CONFIG_WIFI_USR_ACCEPT_FLAG, StorageValue.fromBoolean(flag));
    }

    /**
     * Reset "password setup" reminder flag
     */
    public void resetPasswordSetupReminderFlag() {
        // Writes false rather than removing the key.
        storage.setValue(OPTIONS_PWD_SETUP_REMINDER_FLAG,
                StorageValue.fromBoolean(false));
    }


    /**
     * Set registration user's email
     *
     * @param email - user's email used during the registration.
     */
    public void setRegistrationEmail(String email) {
        // Null or empty input is ignored and the stored email kept, so this setter cannot clear
        // the value.
        if (email == null || email.isEmpty()) {
            return;
        }
        storage.setValue(REGISTRATION_EMAIL, StorageValue.fromString(email));
    }

    /**
     * Get registration email filled during the registration.
     *
     * @return user's provided email
     */
    public String getRegistrationEmail() {
        return storage.getValue(REGISTRATION_EMAIL).getString().orNull();
    }

    /**
     * Set amount of devices allowed for current license.
     *
     * @param numberOfAllowedDevices number of allowed devices for licensing
     */
    public void setNumberOfAllowedDevices(int numberOfAllowedDevices) {
        storage.setValue(NUMBER_OF_ALLOWED_DEVICES, StorageValue.fromInt(numberOfAllowedDevices));
    }

    /**
     * Get amount of devices allowed for current license
     *
     * @return allowed number of devices in current license
     */
    public int getNumberOfAllowedDevices() {
        // Default of 10 allowed devices until a value is stored; registered devices likewise
        // default to 1.
        return storage.getValue(NUMBER_OF_ALLOWED_DEVICES).getInteger().or(10);
    }

    /**
     * Set amount of devices registered for current license.
     *
     * @param numberOfRegisteredDevices number of devices registered in current license
     */
    public void setNumberOfRegisteredDevices(int numberOfRegisteredDevices) {
        storage.setValue(NUMBER_OF_REGISTERED_DEVICES, StorageValue.fromInt(numberOfRegisteredDevices));

    }

    /**
     * Get amount of devices currently registered with on this license.
     *
     * @return number of devices registered with current license
     */
    public int getNumberOfRegisteredDevices() {
        return storage.getValue(NUMBER_OF_REGISTERED_DEVICES).getInteger().or(1);
    }

    /**
     * Set current application's license state.
     *
     * @param licenseState state of the application's license
     */
    public void setApplicationLicenseState(State.LicenseState licenseState) {
        // Stored as the enum's int value, which getApplicationLicenseState maps back with fromInt;
        // a null licenseState throws NullPointerException before anything is written.
        storage.setValue(APPLICATION_LICENSE_STATE, StorageValue.fromInt(licenseState.value()));
    }

    /**
     * Get current application license or validation state id got during the device validation first. If none of them exists - return default state - NOT_REGISTERED.
     *
     * @return LicenseState of current application
     */
    public State.LicenseState getApplicationLicenseState() {
        StorageValue applicationLicenseStatusStorage = storage.getValue(APPLICATION_LICENSE_STATE);
        int defaultValue = applicationLicenseStateDefaultValue.value();
        int resultStatus;
        // The validation state is consulted only when the license value is empty; a non-empty
        // value that yields no integer gives NOT_REGISTERED, not the validation state.
        if (applicationLicenseStatusStorage.isEmpty()) {
            resultStatus = storage.getValue(LICENSING_VALIDATION_STATE).getInteger().or(defaultValue);
        } else {
            resultStatus = applicationLicenseStatusStorage.getInteger().or(defaultValue);
        }
        return State.LicenseState.fromInt(resultStatus);
    }

    /**
     * Store registration information
     *
     * @param registrationInfoJson JSON string contains registration information
     */
    public void setRegistrationInfoJson(String registrationInfoJson) {
        // Null or empty input is ignored and the stored JSON kept, so this setter cannot clear the
        // value.
        if (registrationInfoJson == null || registrationInfoJson.isEmpty()) {
            return;
        }
        storage.setValue(REGISTRATION_INFO_JSON, StorageValue.fromString(registrationInfoJson));
    }

    /**
     * Get stored registration info in JSON format
     *
     * @return JSON string with registration information
     */
    public String getRegistrationInfoJson() {
        return storage.getValue(REGISTRATION_INFO_JSON).getString().orNull();
    }

    /**
     * Address of the registration service, or the given default when none is stored.
     */
    public String getRegistrationServiceUrl(final String defaultUrl) {
        return storage.getValue(REGISTRATION_SERVICE_URL).getString().or(defaultUrl);
    }

    public void setRegistrationServiceUrl(final String url) {
        storage.setValue(REGISTRATION_SERVICE_URL, StorageValue.fromString(url));
    }

}
