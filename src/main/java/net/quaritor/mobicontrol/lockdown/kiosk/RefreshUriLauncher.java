/*
 * Handles the "refresh" kiosk command by posting a silent message to the lockdown menu's refresh
 * destination on the message bus.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class RefreshUriLauncher extends UriLauncher {
	public static final String NAME = "refresh";

    private final MessageBus messageBus;

    @Inject
    protected RefreshUriLauncher(final Context context, final MessageBus messageBus) {
		super(context);

        this.messageBus = messageBus;
	}

    @Override
    boolean launch(final Uri commandUrl) throws KioskException {
        // The command URI is not read at all, and the method reports success as soon as the
        // message is sent.
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lockdown.menu.refresh"));
        return true;
    }
}
