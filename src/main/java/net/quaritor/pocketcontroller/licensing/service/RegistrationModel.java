package net.quaritor.pocketcontroller.licensing.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.Error;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationInfo;
import net.quaritor.pocketcontroller.licensing.state.ApplicationLicensingState;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;

/**
 * Provides functionality for user registration.
 * This class delegates registration to {@link RegistrationServiceAsyncWrapper#registerUser(RegistrationInfo, RegisterUserResponseHandler)}.
 */
public class RegistrationModel implements RegisterUserResponseHandler
{
    private final Logger logger;
    private final RegistrationServiceAsyncWrapper service;
    private final PocketControllerSettings settings;
    private final LocalBroadcastManager broadcastManager;

    /**
     * Every field is required. The wrapper runs the request, and the broadcast manager delivers
     * the outcome.
     */
    @Inject
    public RegistrationModel(Logger logger, RegistrationServiceAsyncWrapper service, PocketControllerSettings settings,
                             LocalBroadcastManager broadcastManager )
    {
        this.logger = logger;
        this.service = service;
        this.settings = settings;
        this.broadcastManager = broadcastManager;
    }

    /**
     * Called when user try to register a new account
     *
     * @param registrationInfo parameters of user for registration.
     * @see RegisterUserResponseHandler#handleRegisterUserResponse(Error, AccountInfo)
     */
    public void registerUser(RegistrationInfo registrationInfo)
    {
        // Returns at once. The outcome arrives later through handleRegisterUserResponse on the
        // wrapper's worker thread, not the caller's thread.
        service.registerUser(registrationInfo, this);
    }

    /**
     * Handles {@link RegistrationService#registerUser(RegistrationInfo)} operation result.
     * @param result Result of operation.
     * @param accountInfo Account information returned by the service, may be {@code null}.
     */
    @Override
    public void handleRegisterUserResponse(Error result, AccountInfo accountInfo)
    {
        ApplicationLicensingState appLicenseState = new ApplicationLicensingState(result);

        Intent intent = appLicenseState.getResultIntent();

        // setFlags replaces any flags the result intent already had; it does not add to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Settings are written before the broadcast, so a receiver that reads them sees the new
        // license state and device counts.
        settings.setApplicationLicenseState(appLicenseState.getLicenseState());

        // When the service returns no account data, for example on an internal error, the stored
        // device counts keep their previous values.
        if (accountInfo != null) {
            settings.setNumberOfAllowedDevices(accountInfo.getNumberOfDevicesAllowed());
            settings.setNumberOfRegisteredDevices(accountInfo.getNumberOfDevicesInUse());
        }
        broadcastManager.sendBroadcast(intent);

        logger.debug("RegistrationModel.handleRegisterUserResponse: Result - %s", result.toString());
    }
}
