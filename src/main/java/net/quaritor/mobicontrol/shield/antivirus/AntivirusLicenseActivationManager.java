/*
 * Activates the antivirus engine license and records every outcome as a LicenseState in
 * AntivirusLicenseStorage. Activation marks the state pending, calls the engine with the code, and
 * on success stores ACTIVE and then the code. Each engine failure type maps to its own error state
 * before being rethrown as LicenseActivationException. Deactivation only records DEACTIVATED and
 * leaves the stored code untouched. The storage and logger are also kept here with their concrete
 * types, because the base class holds its own copies privately.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.EngineLicenseManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

import org.jetbrains.annotations.NotNull;

public class AntivirusLicenseActivationManager extends BaseLicenseActivationManager {

    private final Context context;
    private final AntivirusLicenseStorage storage;
    private final Logger logger;

    @Inject
    public AntivirusLicenseActivationManager(@NotNull Context context, @NotNull AntivirusLicenseStorage storage,
                                             @NotNull Logger logger) {
        super(storage, logger);
        this.context = context;
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public void deactivateLicense() throws LicenseDeactivationException {
        logger.debug("[AntivirusLicenseActivationManager][deactivateLicense] start deactivation ");
        // No engine call is made, so only the stored state changes.
        storage.setLicenseState(LicenseState.DEACTIVATED);
        logger.debug("[AntivirusLicenseActivationManager][deactivateLicense] end deactivation ");
    }

    @Override
    public void activateLicense(final String activationCode) throws LicenseActivationException {
        logger.debug("[AntivirusLicenseActivationManager][activateLicense] start activation");
        try {
                // Written before the engine call, so if the call never returns, storage still
                // shows PENDING_ACTIVATION.
                storage.setLicenseState(LicenseState.PENDING_ACTIVATION);
                EngineLicenseManager.initLicense(context, activationCode);
                storage.setLicenseState(LicenseState.ACTIVE);
                // The code is saved only after the engine accepts it, so a failing code never
                // replaces a previously stored one.
                storage.setLicenseKey(activationCode);
                logger.debug("[AntivirusLicenseActivationManager][activateLicense] ACTIVE ACTIVATION");
        } catch (EngineLicenseManager.WRLicenseManagerUnexpectedError e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_UNEXPECTED_ERROR);
            throw new LicenseActivationException(e);
        } catch (EngineLicenseManager.WRLicenseManagerInvalidKeycode e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY);
            throw new LicenseActivationException(e);
        } catch (EngineLicenseManager.WRLicenseManagerEngineLicenseExpired e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_EXPIRED);
            throw new LicenseActivationException(e);
        } catch (EngineLicenseManager.WRLicenseManagerLicenseCheckFailure e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE);
            throw new LicenseActivationException(e);
        } catch (RuntimeException e) {
            storage.setLicenseState(LicenseState.ACTIVATING_UNKNOWN_ERROR);
            throw new LicenseActivationException(e);
        }
        logger.debug("[AntivirusLicenseActivationManager][activateLicense] end of activation");
    }
}
