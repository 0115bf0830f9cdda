/*
 * Immutable value holding, for one email address, whether forwarding and HTML email are allowed;
 * all fields are set once in the constructor and exposed through getters.
 */
package net.quaritor.mobicontrol.email.popimap;

/**
 * Android specific email account restriction settings per email address.
 */
public class EmailAddressRestrictionSettings {
    private final String emailAddress;
    private final boolean emailForwardingAllowed;
    private final boolean htmlEmailAllowed;

    public EmailAddressRestrictionSettings(String emailAddress, boolean emailForwardingAllowed, boolean htmlEmailAllowed) {
        this.emailAddress = emailAddress;
        this.emailForwardingAllowed = emailForwardingAllowed;
        this.htmlEmailAllowed = htmlEmailAllowed;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isEmailForwardingAllowed() {
        return emailForwardingAllowed;
    }

    public boolean isHtmlEmailAllowed() {
        return htmlEmailAllowed;
    }

    /**
     * Renders all three fields, with the address in single quotes, e.g.
     * EmailAddressRestrictionSettings{emailAddress='x', emailForwardingAllowed=true,
     * htmlEmailAllowed=false}.
     */
    @Override
    public String toString() {
        return "EmailAddressRestrictionSettings{" +
                "emailAddress='" + emailAddress + '\'' +
                ", emailForwardingAllowed=" + emailForwardingAllowed +
                ", htmlEmailAllowed=" + htmlEmailAllowed +
                '}';
    }
}
