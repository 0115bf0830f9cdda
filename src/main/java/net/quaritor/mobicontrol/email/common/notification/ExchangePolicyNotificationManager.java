/*
 * Builds the EAS pending action for one Exchange account. The action gets a title, a description
 * naming the account, and a message whose bundle carries the account itself. It takes the
 * account's id, which the base class uses for enabling, refreshing and removal.
 */
package net.quaritor.mobicontrol.email.common.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

class ExchangePolicyNotificationManager extends BaseEmailNotificationManager {

    public ExchangePolicyNotificationManager(PendingActionManager pendingActionManager, LocalBroadcastManager localBroadcastManager,
                                             Context context, Logger logger) {
        super(context, logger, pendingActionManager, localBroadcastManager);
    }

    @Override
    protected PendingAction createPendingAction(Context context, EmailConfiguration settings) {
        Message message = createPendingMessage(settings);
        String displayName;

        // Settings must be an ExchangeAccount. An empty display name uses a generic resource
        // string; otherwise the name is formatted into another resource string.
        if (TextUtils.isEmpty(((ExchangeAccount) settings).getDisplayName())) {
            displayName = context.getString(R.string.str_exchange_desc_email_name_unknown);
        } else {
            displayName = context.getString(R.string.str_exchange_desc_email_unknown, ((ExchangeAccount) settings).getDisplayName());
        }
        String address = TextUtils.isEmpty(((ExchangeAccount) settings).getEmailAddress())
                ? displayName : ((ExchangeAccount) settings).getEmailAddress();
        PendingAction result = new PendingAction(
                PendingActionType.EAS,
                context.getString(R.string.str_pending_eas_policy),
                context.getString(R.string.str_pending_eas_policy_descr) + " " + address + "{" + (((ExchangeAccount) settings).getId()) + "}",
                message);
        result.setId(((ExchangeAccount) settings).getId());
        return result;
    }

    @Override
    protected Message createPendingMessage(Object settings) {
        Bundle extraData = new Bundle();
        // The account is stored as a Parcelable under "eas", next to the "notify" string naming
        // the processor class.
        extraData.putParcelable("eas", (ExchangeAccount) settings);
        extraData.putString("notify", "net.quaritor.mobicontrol.eas.Processor");
        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.EAS", "apply", extraData);
    }
}
