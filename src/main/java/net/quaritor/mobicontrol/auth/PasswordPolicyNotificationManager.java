package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A notification manager for handling notification of violated password policy. It will raise such notification if either
 * the current password is not adhere to the policy, or no password set yet. The notification will show up asking the user
 * to enter a new password again.
 */
@Subscribe({
        // Both destinations lead to receive, which always re-runs the compliance check.
        @To("net.quaritor.mobicontrol.admin.onEnabled"),
        @To("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")
})
public class PasswordPolicyNotificationManager extends BaseNotificationManager implements MessageListener {

    private final DeviceAdministrationManager deviceAdministrationManager;
    private final PasswordPolicyProcessor passwordPolicyProcessor;

    /**
     * Create a new password policy notification manager.
     *
     * @param context
     *            - to use for the notification.
     * @param passwordPolicyProcessor
     *            - to use for checking password policy violation.
     * @param logger
     *            - to use for logging debug/error messages
     * @param pendingActionManager
     *            - pending action manage to use for adding/removing pending action on the device
     * @param deviceAdministrationManager
     *            - MDM administrator manager.
     */
    @Inject
    public PasswordPolicyNotificationManager(final Context context, final PasswordPolicyProcessor passwordPolicyProcessor, final Logger logger,
            final PendingActionManager pendingActionManager, final DeviceAdministrationManager deviceAdministrationManager) {
        super(context, logger, pendingActionManager);

        Assert.notNull(deviceAdministrationManager, "deviceAdministrationManager should not be null");
        Assert.notNull(passwordPolicyProcessor, "passwordPolicyManager parameter can't be null.");

        this.deviceAdministrationManager = deviceAdministrationManager;
        this.passwordPolicyProcessor = passwordPolicyProcessor;
    }

    /**
     * Checks if the current password on the device is complied with the password policy. If not, will raise a pending
     * action and ask user to enter a new password.
     *
     * @return boolean value of current password policy compliance
     */
    public boolean checkPolicyCompliance() {
        // An inactive admin returns false without touching any pending action.
        boolean isCompliant = false;
        
        if(!deviceAdministrationManager.isAdminActive()){
            getLogger().warn("***** Admin not active - bailed out policy compliance check! *****");
        } else {
        	getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - begin");

	        getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - password sufficient?: %s", passwordPolicyProcessor.isActivePasswordSufficient());
	        // Queried again for the decision. The surrounding debug lines make their own calls.
	        isCompliant = passwordPolicyProcessor.isActivePasswordSufficient();
	
	        // A minimum length of 0 counts as no requirement, so the pending action is cleared
	        // even when the password is reported insufficient.
	        if (isCompliant || passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength() == 0) {
	            getPendingActionManager().deleteByType(PendingActionType.PASSWORD_POLICY);
	            // The credential storage unlock action is cleared only when there is no password
	            // requirement at all: UNSPECIFIED quality and zero length.
	            if (passwordPolicyProcessor.getActivePolicy().getPasswordQuality().equals(DefaultPasswordQuality.UNSPECIFIED)
	                    && passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength() == 0) {
	                getPendingActionManager().deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
	            }
	        }
	        else {
	            // Tagged PASSWORD_AGE_OK, so the dialog shows the plain policy title.
	            PendingAction pending = createPendingAction(getContext());
	            getPendingActionManager().add(pending);
	        }
	        getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - end - active password sufficient?: %s", passwordPolicyProcessor.isActivePasswordSufficient());
        }
        
        return isCompliant;
    }

    /** {@inheritDoc} */
    @Override
    public void receive(final Message message) throws MessageListenerException {
    	getLogger().debug("[PasswordPolicyNotificationManager][receive] - begin - message: %s", message);

        // Setting a password clears expired and expiring notices before the re-check, for this
        // message type only.
        if (message.isSameDestination("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")) {
        	getLogger().debug("[PasswordPolicyNotificationManager][receive] - deleting expired/expiring password notifications");
            getPendingActionManager().deleteByType(PendingActionType.PASSWORD_EXPIRED);
            getPendingActionManager().deleteByType(PendingActionType.PASSWORD_EXPIRING);
        }
        checkPolicyCompliance();
        getLogger().debug("[PasswordPolicyNotificationManager][receive] - end");
    }

    /**
     * Creates a new pending action for password policy violation.
     *
     * @param context
     *            - application context to use for creating the notification
     * @return an instance of the new pending action created
     */
    public static PendingAction createPendingAction(final Context context) {
        final Bundle data = createBundle();

        return new PendingAction(PendingActionType.PASSWORD_POLICY,
                context.getString(R.string.str_pending_password_policy),
                context.getString(R.string.str_server_err_bad_password), data);
    }

    /**
     * Creates a new bundle containing password policy type information.
     *
     * @return bundle containing the policy type
     */
    private static Bundle createBundle() {
        final Bundle bundle = new Bundle();
        // PASSWORD_AGE_OK selects the plain policy title in
        // PasswordPolicyPendingActionFragment.getTitle. On its own it does not force the dialog to
        // show.
        bundle.putInt(PasswordPolicyPendingActionFragment.PASSWORD_STATUS,
                PasswordPolicyPendingActionFragment.PASSWORD_AGE_OK);
        return bundle;
    }
}
