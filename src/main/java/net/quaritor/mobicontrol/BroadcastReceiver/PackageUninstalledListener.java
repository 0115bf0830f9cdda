/*
 * Re-publishes package removals from the message bus. onProcess reads the package name from the
 * intent's data URI and, only for PACKAGE_REMOVED, sends an asynchronous PACKAGE_UNINSTALLED bus
 * message whose Bundle holds the name under "package".
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Subscribe(@To("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED"))
public class PackageUninstalledListener extends BaseBroadcastListener {
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public PackageUninstalledListener(final Context context, final MessageBus messageBus, final Logger logger) {
        super(context);
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    protected void onProcess(final Context context, final Intent receivedIntent) {
        logger.debug("[PackageUninstalledListener][onProcess] Got intent: %s", receivedIntent);
        // An intent without a data URI is logged and then ignored, as is any action other than
        // PACKAGE_REMOVED.
        if (receivedIntent.getData() != null) {
            final String updatedPackage = receivedIntent.getData().getSchemeSpecificPart();
            if ("android.intent.action.PACKAGE_REMOVED".equals(receivedIntent.getAction())) {
                sendPackageUninstalledNotification(updatedPackage);
            }
        }
    }

    private void sendPackageUninstalledNotification(final String updatedPackage) {
        Bundle params = new Bundle();
        params.putString("package", updatedPackage);
        // Built the same way as the install notice in PackageInstalledListener, with an empty
        // second argument; only the destination differs.
        Message packageInstalledMessage = new Message("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", "", params);
        messageBus.sendMessageAsync(packageInstalledMessage);
    }
}
