package net.quaritor.mobicontrol.messagecenter;

import android.content.Context;

import com.google.common.base.Optional;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.script.command.MessageType;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class MessageCenterService {

    private final Context context;
    private final MessageCenterStorage messageCenterStorage;
    private final ModalActivityManager modalActivityManager;

    @Inject
    public MessageCenterService(@NotNull final Context context,
                                @NotNull final MessageCenterStorage messageCenterStorage,
                                @NotNull final ModalActivityManager modalActivityManager) {
        this.context = context;
        this.messageCenterStorage = messageCenterStorage;
        this.modalActivityManager = modalActivityManager;
    }

    public void addMessage(final String message, final boolean read, final int timeout, final int type) {
        final MessageEntryItem messageObj = new MessageEntryItem(message, new Date(), read, timeout, type);
        messageCenterStorage.store(messageObj);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"))
    public synchronized void showWaitingMessages() {
        final List<MessageEntryItem> messages = messageCenterStorage.getUnreadItems();
        for (final MessageEntryItem message : messages) {
            final MessageType messageType = MessageType.getMessageTypeById(String.valueOf(message.getType()));
            final MessageBoxIcon iconType = messageType.getIconType();
            final MessageBoxParams params = new MessageBoxParams().withMessage(message.getText()).withTimeOut(message.getTimeout()).withIconType(iconType).withType(message.getType());
            modalActivityManager.startModalActivity(context, params.createIntent(context));
            message.setRead(true);
            messageCenterStorage.store(message);
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void clearMessages() {
        messageCenterStorage.deleteAll();
    }

    public void deleteMessage(final String id) {
        messageCenterStorage.delete(id);
    }

    public List<MessageEntryItem> getMessages() {
        return messageCenterStorage.getAllMessages();
    }

    @NotNull
    public Optional<MessageEntryItem> getItem(final String id) {
        return id == null ? Optional.<MessageEntryItem>absent() : Optional.fromNullable(messageCenterStorage.getItem(id));
    }

}
