package net.quaritor.mobicontrol.email.popimap;

import android.os.Bundle;
import android.text.TextUtils;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * This is a MessageBus receiver for email account changes. Subclasses are notified when an email account
 * is created, updated or deleted.
 */
@Subscribe({@To(EmailAccountAddon.DESTINATION)})
public abstract class EmailAccountAddon implements MessageListener {

    /*
     * General setup of the addon's messages...
     */
    public static final String DESTINATION = "net.quaritor.mobicontrol.EMAIL_ACCOUNT";
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_CONTAINER_ID = "container";
    public static final String EXTRA_SECTION = "section";

    // Builds the message that receive() parses, so the extra keys here and there must stay the
    // same. Null arguments are stored as-is and reach the callbacks as null fields.
    public static Message addonMessage(String action, String sectionKey, String userName, String container) {
        Bundle extraData = new Bundle();
        extraData.putString(EXTRA_EMAIL, userName);
        extraData.putString(EXTRA_CONTAINER_ID, container);
        extraData.putString(EXTRA_SECTION, sectionKey);

        return new Message(DESTINATION, action, extraData);
    }

    @Override
    public void receive(Message message) {
        // Messages for any other destination are ignored.
        if (message.isSameDestination(DESTINATION)) {
            String email = message.getExtraData().getString(EXTRA_EMAIL);
            String containerId = message.getExtraData().getString(EXTRA_CONTAINER_ID);
            String sectionKey = message.getExtraData().getString(EXTRA_SECTION);

            // Built before the action is checked, so an action other than create, update or delete
            // is dropped without any callback.
            EmailAddonAccountInfo info = new EmailAddonAccountInfo(sectionKey, email, containerId);

            if (message.isSameAction(ACTION_CREATE)) {
                onAccountCreated(info);
            } else if (message.isSameAction(ACTION_UPDATE)) {
                onAccountModified(info);
            } else if (message.isSameAction(ACTION_DELETE)) {
                onAccountDeleted(info);
            }
        }
    }

    /**
     * Callback method to handle new account created.
     *
     * @param info
     *         the account info, never {@code null}
     */
    protected abstract void onAccountCreated(EmailAddonAccountInfo info);

    /**
     * Callback method to handle account modified.
     *
     * @param info
     *         the account info, never {@code null}
     */
    protected abstract void onAccountModified(EmailAddonAccountInfo info);

    /**
     * Callback method to handle account deleted.
     *
     * @param info
     *         the account info, never {@code null}
     */
    protected abstract void onAccountDeleted(EmailAddonAccountInfo info);

    // Immutable holder of the three extras; any of them may be null.
    public final static class EmailAddonAccountInfo {
        private final String emailAddress;
        private final String containerId;
        private final String section;

        public EmailAddonAccountInfo(String section, String address, String container) {
            this.section = section;
            this.emailAddress = address;
            this.containerId = container;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getContainerId() {
            return containerId;
        }

        /**
         * Gets the email account type section.
         *
         * @return The email account type section, suffixed with the container id when there is one.
         */
        public String getSection() {
            // A null or empty container id gives the plain section. Otherwise the section gets the
            // container id as a storage-key suffix, so each container keeps its own section.
            return TextUtils.isEmpty(containerId) ? this.section : StorageKey.forSection(this.section).withSuffix(containerId).toString();
        }
    }
}
