/*
 * Closes a modal activity when a broadcast reports that its email configuration was removed.
 * onReceive handles two actions: the remove-all action always closes it, while the single remove
 * action closes it only when the "emailSettingsId" extra equals the id set through setMatcherId.
 * Closing shows a long toast and then finishes the activity given to the constructor.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;
import net.quaritor.mobicontrol.util.Assert;

public class PendingActionReceiver extends BroadcastReceiver {

    private final ModalActivity modalActivity;
    /**
     * Until setMatcherId is called this stays null, so single remove broadcasts are ignored and
     * only remove-all closes the activity.
     */
    private String matcherId;

    public PendingActionReceiver(final ModalActivity modalActivity) {
        Assert.notNull(modalActivity, "modalActivity parameter can't be null.");
        this.modalActivity = modalActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("net.quaritor.mobicontrol.policy.messagebus.removeAll")){
            removeInvalidActivity(context);
        } else if (intent.getAction().equals("net.quaritor.mobicontrol.policy.messagebus.remove")) {
            final Bundle extras = intent.getExtras();
            final String idForKill = extras.getString("emailSettingsId");
            if(matcherId != null && matcherId.equals(idForKill)) {
                removeInvalidActivity(context);
            }
        }
    }

    protected void removeInvalidActivity(Context context) {
        Toast.makeText(
            context,
            context.getString(R.string.str_email_invalid_config_removed),
            Toast.LENGTH_LONG
        )
            .show();
        modalActivity.finish();
    }
    public void setMatcherId(String matcherId) {
        this.matcherId = matcherId;
    }
    public String getMatcherId() {
        return matcherId;
    }
}
