/*
 * Turns messages sent to the service-control destination into start requests for the agent's own
 * service. The message action must match a ServiceCommand constant. A matching action is forwarded
 * in an explicit START_SERVICE intent together with the message's extras; any other action is only
 * logged as unsupported.
 */
package net.quaritor.mobicontrol.service;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscribe(@To(ServiceCommand.DESTINATION))
public class MobiControlServiceController implements MessageListener {
    private final Context context;
    private final Logger logger;

    @Inject
    public MobiControlServiceController(@NotNull final Context context,
                                        @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void receive(Message message) {
        logger.debug("[MobiControlServiceController][receive] - begin %s", message);

        final Optional<ServiceCommand> command = ServiceCommand.forName(message.getAction());

        if (command.isPresent()) {
            // The intent action is the package name plus ".START_SERVICE", and setPackage limits
            // delivery to this app. The command name travels in the "params" extra alongside the
            // message's own extras.
            Intent intent = new Intent(context.getPackageName() + ".START_SERVICE");//NON-NLS
            intent.setPackage(context.getPackageName());
            intent.putExtra("params", message.getAction());//NON-NLS
            intent.putExtras(message.getExtraData());
            context.startService(intent);
        } else {
            logger.warn("[%s][receive] - unsupported service command %s", this.getClass().getSimpleName(), message.getAction());
        }
        logger.debug("[MobiControlServiceController][receive] - end");
    }
}
