/*
 * Listens on the message bus for the agent wipe destination and, for any such message, deletes all
 * content library files, folders and data through the injected storage, ignoring the message's
 * contents.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
public class ContentLibraryWipeListener implements MessageListener {

    private final ContentLibraryStorage storage;

    @Inject
    public ContentLibraryWipeListener(ContentLibraryStorage storage) {
        this.storage = storage;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        storage.deleteAllFilesAndFoldersAndData();
    }
}
