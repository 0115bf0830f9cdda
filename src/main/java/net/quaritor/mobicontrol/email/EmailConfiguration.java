package net.quaritor.mobicontrol.email;

import java.util.Locale;

import net.quaritor.mobicontrol.email.common.EmailType;

/**
 * The aim of this class is cover all common data for the initialization
 * of the email settings.
 * Note: please pay attention that !!! no UI calls are allowed for the implementing classes
 * because calls of this class can be invoked from non-UI thread
 */
public class EmailConfiguration {
    protected EmailType type;

    protected EmailConfiguration() {
    }

    public void setType(EmailType type) {
        this.type = type;
    }

    public EmailType getType() {
        return type;
    }

    /**
     * An English locale keeps the lowercase result independent of the device locale. This throws
     * if setType was never called.
     */
    public String getProtocol() {
        return type.getDisplayName().toLowerCase(Locale.ENGLISH);
    }
}
