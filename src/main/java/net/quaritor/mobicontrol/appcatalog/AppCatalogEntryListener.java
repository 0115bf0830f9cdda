/*
 * Turns a tap on a catalog entry's button into a message to the APP_CATALOG_DOWNLOAD destination
 * on the message bus, carrying the entry's app id under the key "appId".
 */
package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class AppCatalogEntryListener  {
	private MessageBus messageBus;
	
	public AppCatalogEntryListener(final MessageBus messageBus) {
		this.messageBus = messageBus;
	}
	public void buttonOnClick(String appId) {
		Message msg = Message.forDestination("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD");
		msg.getExtraData().putString("appId", appId);
		messageBus.sendMessageSilently(msg);
	}
}
