/*
 * Broadcast receiver that hands each intent it processes to the injected ScheduledTaskHelper; the
 * context is not used.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.ProtectedBroadcastReceiver;

public class BlacklistActivityReceiver extends ProtectedBroadcastReceiver {

    private final ScheduledTaskHelper scheduledTaskHelper;

    public BlacklistActivityReceiver(final ScheduledTaskHelper scheduledTaskHelper) {
        this.scheduledTaskHelper = scheduledTaskHelper;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        // All intent handling lives in the helper, so this receiver holds no state of its own.
        scheduledTaskHelper.processIntent(intent);
    }
}
