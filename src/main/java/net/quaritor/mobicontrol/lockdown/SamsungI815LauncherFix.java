/*
 * Wipes the stock launcher's application data when a lockdown start message arrives on the
 * lockdown destination; every other message is ignored.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung I815: explicitly clear Launcher data on kiosk mode start
 */
@Subscribe(@To("net.quaritor.mobicontrol.lockdown"))
public class SamsungI815LauncherFix implements MessageListener {
    private final ApplicationService applicationService;

    @Inject
    public SamsungI815LauncherFix(@NotNull final ApplicationService applicationService) {
        this.applicationService = applicationService;
    }

    @Override
    public void receive(final net.quaritor.mobicontrol.messagebus.Message message) throws MessageListenerException {
        try {
            // Only the start action triggers the wipe; the destination is checked here as well,
            // although the subscription already filters on it.
            if (isLockdownStart(message)) {
                // The package is named by string, so launcher packages with other names are left
                // alone.
                applicationService.wipeApplicationData("com.android.launcher");
            }
        } catch (ApplicationServiceException e) {
            // Wrapping the ApplicationServiceException reports the failed wipe to the message bus
            // instead of swallowing it.
            throw new MessageListenerException(e);
        }
    }

    private static boolean isLockdownStart(final Message message) {
        return message.isSameDestination("net.quaritor.mobicontrol.lockdown") &&
                message.isSameAction("start");
    }
}
