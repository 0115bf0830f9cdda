/*
 * Asks for installation instructions to be e-mailed to an address and reports the outcome as a
 * system-wide broadcast. sendInstallationInstructions wraps the address and queues it on the async
 * wrapper, with this object as the callback. The callback later runs on the wrapper's worker
 * thread and broadcasts ACTION_EMAIL_SEND_RESULT with the numeric code of the returned Error.
 */
package net.quaritor.pocketcontroller.licensing.service;

import static net.quaritor.pocketcontroller.licensing.Consts.ACTION_EMAIL_SEND_RESULT;
import static net.quaritor.pocketcontroller.licensing.Consts.EXTRA_EMAIL_SEND_RESULT;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.licensing.service.contracts.Error;
import net.quaritor.pocketcontroller.licensing.service.contracts.InstallationInstructionsInfo;

/**
 * Provides functionality for resending application install mail with installation instructions.
 * This class delegates e-mail send to {@link RegistrationServiceAsyncWrapper}
 * @see SendInstallationInstructionsResponseHandler#handleSendInstallationInstructionsResponse(Error)
 */
public class SendInstallationInstructionsModel implements SendInstallationInstructionsResponseHandler
{
    private final Logger logger;
	private final RegistrationServiceAsyncWrapper service;
	private final Context context;

	@Inject
	public SendInstallationInstructionsModel(Logger logger, RegistrationServiceAsyncWrapper service, Context context)
    {
        this.logger = logger;
	    this.service = service;
		this.context = context;
    }

	/**
	 * Called when user try to resend activation mail
	 *
	 * @param email user email for sending the install mail.
	 */
	public void sendInstallationInstructions(String email)
    {
        InstallationInstructionsInfo installationInstructionsInfo = new InstallationInstructionsInfo(email);
	    // Returns at once; the result arrives later through
	    // handleSendInstallationInstructionsResponse.
	    service.sendInstallationInstructions(installationInstructionsInfo, this);
    }

	@Override
	public void handleSendInstallationInstructionsResponse(Error result)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_EMAIL_SEND_RESULT);
		// Sends the code's int value rather than the Error. With RegistrationServiceImpl the Error
		// is never null, since every path sets INTERNAL_ERROR or NO_ERROR.
		intent.putExtra(EXTRA_EMAIL_SEND_RESULT, result.getErrorCode().getValue());
		context.sendBroadcast(intent);

		logger.debug("SendInstallationInstructionsModel.handleSendInstallationInstructionsResponse: Result - %s",result.toString());
	}
}
