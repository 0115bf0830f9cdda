/*
 * Launches the current lockdown profile's auto-launch menu items once after being armed. An
 * ACTIVATE action on the autolaunch destination sets a flag; the next "resume" action clears it
 * and runs autoLaunch, which sends an "apply_configuration" message carrying the item's uri for
 * each item marked to auto-launch. Messages from the startup destination, and other actions, pass
 * through receive without effect.
 */
package net.quaritor.mobicontrol.lockdown;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Subscribe({@To("net.quaritor.mobicontrol.lockdown.autolaunch"), @To("net.quaritor.mobicontrol.service.startup")})
public class AutoLaunchListener implements MessageListener {

    private final LockdownTemplateService lockdownTemplateService;
    private final MessageBus messageBus;
    private final Logger logger;
    // Set by ACTIVATE and cleared by the first resume after it, so each activation yields at most
    // one launch pass.
    private boolean autoLaunchOnResume;

    @Inject
    public AutoLaunchListener(LockdownTemplateService lockdownTemplateServiceIn, MessageBus messageBusIn, Logger loggerIn) {
        lockdownTemplateService = lockdownTemplateServiceIn;
        messageBus = messageBusIn;
        logger=loggerIn;
    }

    public void autoLaunch() {
        final List<LockdownMenuItem> menuItemsList = lockdownTemplateService.getCurrentProfile().getMenuItemsList();
        for (LockdownMenuItem lockdownMenuItem : menuItemsList) {
            processMenuItem(lockdownMenuItem);
        }
    }

    private void processMenuItem(final LockdownMenuItem lockdownMenuItemIn) {
        logger.debug("Processing menuItem: " +lockdownMenuItemIn);
        if (lockdownMenuItemIn.shouldAutoLaunch()){
            final Bundle bundle = new Bundle();
            bundle.putString("uri", lockdownMenuItemIn.getUri());
            // The message goes to the same destination this listener subscribes to, but its action
            // is neither ACTIVATE nor resume, so receive ignores it if it comes back here.
            final Message msg = Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.autolaunch", "apply_configuration", bundle);
            messageBus.sendMessageSilently(msg);
        }
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        if ("net.quaritor.mobicontrol.lockdown.autolaunch".equals(message.getDestination())) {
            if ("net.quaritor.mobicontrol.lockdown.autolaunch.ACTIVATE".equals(message.getAction())) {
                autoLaunchOnResume = true;
            } else if ("resume".equals(message.getAction())) {
                if (autoLaunchOnResume) {
                    // Cleared before launching, so a second resume does not launch the items
                    // again.
                    autoLaunchOnResume = false;
                    autoLaunch();
                }
            }
        }
    }

}
