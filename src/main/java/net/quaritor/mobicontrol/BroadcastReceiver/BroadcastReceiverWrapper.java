package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A receiver whose work is done in {@link #onProcess}; a failure there is logged, not thrown into
 * the system's broadcast dispatch.
 */
public abstract class BroadcastReceiverWrapper extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            onProcess(context, intent);
        } catch (final RuntimeException e) {
            Log.e("soti", String.format("[%s][onReceive] - failed to process %s", getClass().getSimpleName(), intent), e);
        }
    }

    public abstract void onProcess(Context context, Intent intent);
}
