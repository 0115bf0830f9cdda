/*
 * Holds the message-bus destination for content list update messages.
 */
package net.quaritor.mobicontrol.contentmanagement;

final class ContentManagementMessages {
    public static final String CONTENT_UPDATE_INFO = "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO";

    private ContentManagementMessages() {
    }
}
