/*
 * Handles the NETWORK_CHANGED broadcast message it subscribes to. When NetworkInfo reports a
 * connected active network, it posts CHECK_SETTINGS_AND_CONNECT on the message bus through
 * sendMessageSilently.
 */
package net.quaritor.mobicontrol.network;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BaseBroadcastListener;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Listener to generate appropriate messages upon state change
 */
@Subscribe(@To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"))
public class NetworkStateChangeListener extends BaseBroadcastListener {

    private final MessageBus messageBus;
    private final NetworkInfo networkInfo;

    @Inject
    public NetworkStateChangeListener(@NotNull final Context context, @NotNull final MessageBus messageBus, @NotNull final NetworkInfo networkInfo) {
        super(context);
        this.messageBus = messageBus;
        this.networkInfo = networkInfo;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        // When no network is connected, nothing is sent; only a later change that finds a
        // connection triggers the command.
        if (networkInfo.isNetworkAvailable()) {
            messageBus.sendMessageSilently(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
        }
    }
}
