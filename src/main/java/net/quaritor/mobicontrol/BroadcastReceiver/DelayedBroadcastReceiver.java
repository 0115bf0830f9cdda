/*
 * Forwards each received broadcast to BroadcastService. The original Intent goes under
 * "broadcast_message" and the runtime subclass's canonical name under "className". onReceive is
 * final, so subclasses cannot change this hand-off.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastService;

public class DelayedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BroadcastService.class);
        serviceIntent.putExtra("broadcast_message", intent);
        serviceIntent.putExtra("className", getClass().getCanonicalName());
        context.startService(serviceIntent);
    }

}
