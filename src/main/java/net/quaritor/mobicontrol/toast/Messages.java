package net.quaritor.mobicontrol.toast;

/**
 * Messages used for toast service.
 */
public final class Messages {

    /**
     * A toast message will be shown with the supplied text.
     */
    public static final String TOAST = "net.quaritor.mobicontrol.TOAST";

    /**
     * Holds only constants and is never instantiated.
     */
    private Messages() {
    }
}
