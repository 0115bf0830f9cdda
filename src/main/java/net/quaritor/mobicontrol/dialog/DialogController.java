/*
 * Shows a modal dialog when a message arrives on the auth dialog channel. The message action is
 * looked up in the injected map of dialogs, and the matching dialog's showDialog is called.
 */
package net.quaritor.mobicontrol.dialog;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Singleton
@Subscribe(@To("net.quaritor.mobicontrol.auth.dialog"))
public class DialogController implements MessageListener {

    public static final String AUTH_LDAP_DIALOG = "LDAP_AUTH";
    public static final String AUTH_PASSWORD_DIALOG = "PASSWORD_AUTH";

    private final Map<String, ModalDialog> dialogs;

    @Inject
    public DialogController(Map<String, ModalDialog> dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void receive(Message message) {
        // An action with no entry in the injected map is ignored, and nothing is logged.
        if (dialogs.containsKey(message.getAction())) {
            ModalDialog dialog = dialogs.get(message.getAction());
            dialog.showDialog();
        }
    }
}
