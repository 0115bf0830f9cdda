/*
 * Builds the EMAIL pending action for one POP or IMAP account. It works like the Exchange variant,
 * but stores the account under "settings" and uses its own message topic and processor name. The
 * action's id is the account id, which the base class uses to find and remove it.
 */
package net.quaritor.mobicontrol.email.common.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

class PopImapPolicyNotificationManager extends BaseEmailNotificationManager {

    public PopImapPolicyNotificationManager(PendingActionManager pendingActionManager, LocalBroadcastManager localBroadcastManager,
                                            Context context, Logger logger) {
        super(context, logger, pendingActionManager, localBroadcastManager);
    }

    @Override
    protected PendingAction createPendingAction(Context context, EmailConfiguration settings) {
        Message message = createPendingMessage(settings);
        // The display name comes from the configuration's EmailType, such as "POP3" or "IMAP", and
        // is used only when the address is empty.
        String emailType = settings.getType().getDisplayName();
        // Settings must be a PopImapAccount. With an empty address and type IMAP, the fallback is
        // the unknown-address string formatted with "IMAP".
        String address = TextUtils.isEmpty(((PopImapAccount) settings).getAddress())
                ? context.getString(R.string.str_email_desc_email_unknown, emailType) : ((PopImapAccount) settings).getAddress();
        PendingAction result = new PendingAction(
                PendingActionType.EMAIL,
                context.getString(R.string.str_pending_email_policy),
                context.getString(R.string.str_pending_email_policy_descr) + " " + address + "{" + (((PopImapAccount) settings).getId()) + "}",
                message);
        result.setId(((PopImapAccount) settings).getId());
        return result;
    }

    @Override
    protected Message createPendingMessage(Object settings) {
        Bundle extraData = new Bundle();
        // Stored as a Parcelable so the account travels inside the message bundle.
        extraData.putParcelable("settings", (PopImapAccount) settings);
        extraData.putString("notify", "net.quaritor.mobicontrol.email.popimap.Processor");

        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL", "apply", extraData);
    }
}
