/*
 * Activates and deactivates the web filter license, and records each outcome as a LicenseState in
 * WebFilterLicenseStorage. Activation marks the state pending, asks the SecureWeb license manager
 * to initialize the key, and on success marks it active and saves the key. Each known library
 * failure is mapped to its own error state before being rethrown as LicenseActivationException.
 * Deactivation changes only the stored state.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.secureweb.client.SecureWebLicenseManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

import org.jetbrains.annotations.NotNull;

public class SecureWebLicenseActivationManager extends BaseLicenseActivationManager {

    private final Context context;
    /**
     * The same storage object is handed to the base class, so the states written here are what the
     * base class reads.
     */
    private final WebFilterLicenseStorage storage;
    private final Logger logger;

    /**
     * Creates license manager.
     *
     * @param settingsStorage storage to store license key and state
     * @param context application context
     * @param logger logger object
     */
    @Inject
    public SecureWebLicenseActivationManager(@NotNull final Context context,
                                             @NotNull final WebFilterLicenseStorage settingsStorage,
                                             @NotNull final Logger logger) {

        // The storage is given to the base class before the fields are set, so any base class
        // logic sees the same storage object.
        super(settingsStorage, logger);
        this.context = context;
        this.storage = settingsStorage;
        this.logger = logger;
    }

    @Override
    public void deactivateLicense() throws LicenseDeactivationException {
        logger.debug("[SecureWebLicenseActivationManager][deactivateLicense] start deactivation ");
        storage.setLicenseState(LicenseState.DEACTIVATED);
        logger.debug("[SecureWebLicenseActivationManager][deactivateLicense] end deactivation ");
    }

    @Override
    public void activateLicense(final String licenseKey) throws LicenseActivationException {
        logger.debug("[SecureWebLicenseActivationManager][activateLicense] start activation");

        // Written first so that a failing or interrupted activation leaves a non-active state on
        // record, never a stale ACTIVE.
        storage.setLicenseState(LicenseState.PENDING_ACTIVATION);

        try {

            // If this throws, the two writes after it are skipped, so a rejected key is never
            // saved and any earlier key stays stored.
            SecureWebLicenseManager.initLicense(context, licenseKey);
            // The state is set before the key, so storage briefly holds ACTIVE with the previous
            // key until the next line runs.
            storage.setLicenseState(LicenseState.ACTIVE);
            storage.setLicenseKey(licenseKey);

        } catch (SecureWebLicenseManager.WRLicenseManagerUnexpectedError error) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_UNEXPECTED_ERROR);
            throw new LicenseActivationException(error);

        } catch (SecureWebLicenseManager.WRLicenseManagerInvalidKeycode error) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY);
            throw new LicenseActivationException(error);

        } catch (SecureWebLicenseManager.WRLicenseManagerLicenseCheckFailure error) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE);
            throw new LicenseActivationException(error);

        } catch (SecureWebLicenseManager.WRLicenseManagerEngineLicenseExpired error) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_EXPIRED);
            throw new LicenseActivationException(error);

        } catch (RuntimeException e) {
            storage.setLicenseState(LicenseState.ACTIVATING_UNKNOWN_ERROR);
            throw new LicenseActivationException(e);
        }

        // Reached only on success, because every catch clause rethrows.
        logger.debug("[SecureWebLicenseActivationManager][processLicense] end of activation ");
    }
}
