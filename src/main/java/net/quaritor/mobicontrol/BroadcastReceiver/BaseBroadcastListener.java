/*
 * Adapts message-bus delivery to broadcast handling. receive pulls the Intent stored under
 * "broadcast_message", the key DelayedBroadcastReceiver writes, and passes it with the
 * constructor's Context to the subclass's onProcess. A message without that Intent is dropped
 * silently.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;

public abstract class BaseBroadcastListener implements MessageListener {
    private final Context context;

    protected BaseBroadcastListener(Context context) {
        this.context = context;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        Intent intent = message.getExtraData().getParcelable("broadcast_message");
        if (intent != null) {
            onProcess(context, intent);
        }
    }

    protected abstract void onProcess(Context context, Intent intent);
}
