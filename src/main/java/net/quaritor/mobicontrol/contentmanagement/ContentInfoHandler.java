/*
 * Handles content info messages. Each listed item is stored, and a reply list is built: a folder
 * placeholder for an unknown file version, or a copy of the existing item taken before that item
 * is updated. The last message of a sequence finishes the sync by unmarking content when it is a
 * response, or by removing unmatched content otherwise. Request messages are answered with the
 * built list, and every message triggers content-update and unread-count broadcasts on the message
 * bus.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.CommContentInfoMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class ContentInfoHandler extends MessageHandlerBase<CommContentInfoMsg> {
    
	private final ContentLibraryStorage storage;
    private final MessageBus messageBus;

    @Inject
    public ContentInfoHandler(
    						   final ContentLibraryStorage storage,
                               final OutgoingConnection connection,
                               final MessageBus messageBus,
                               final Logger logger
    						   ) {
        super(connection, logger);
        this.storage = storage;
        this.messageBus = messageBus;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void handle(final CommContentInfoMsg msg) throws CommException {

        final List<ContentInfoItem> result = new ArrayList<>();
        final List<ContentInfoItem> list = msg.getList();
        final Logger logger = getLogger();
        for (ContentInfoItem item : list) {
        	logger.debug("[ContentInfoHandler][handle] receive:"+item.toString());
            ContentInfoItem existingItem = storage.getItem(item.getFileId(), item.getFileVersion());
            if (existingItem == null) {
            	logger.debug("[ContentInfoHandler][handle] No such id, creating folder");
                // For an unknown item, the reply carries a folder made from its id, version and
                // path, while the incoming item itself is what gets stored.
                result.add(ContentInfoItem.createFolder(item.getFileId(), item.getFileVersion(), item.getvPathToFile()));
                storage.store(item);
                continue;
            }

            logger.debug("[ContentInfoHandler][handle] File already exist, updating size is %s", item.getFileSize());
            // The copy is taken before updateValues runs, so the reply is built from the existing
            // item rather than the updated one.
            ContentInfoItem reportItem = existingItem.getCopy();
            result.add(reportItem);
            storage.store(existingItem.updateValues(item));
        }

        if (msg.isLastInfoMessage()) {
            if (msg.isResponse()) {
                storage.unmarkContent();
            } else {
                storage.removeUnmatchedContent();
            }
        }

        if (msg.isRequest()) {
            // The response reuses the incoming message object, with its list replaced by result.
            msg.setList(result);
            sendResponse(msg);
        }

        // Both notices are sent even when the list is empty or no response goes out.
        messageBus.sendMessageAsync("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO");
        messageBus.sendMessageAsync("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }
}
