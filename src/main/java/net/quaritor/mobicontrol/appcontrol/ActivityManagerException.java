package net.quaritor.mobicontrol.appcontrol;

/**
 * Failure while reading process or package information from the system.
 */
public class ActivityManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActivityManagerException(final Throwable cause) {
        super(cause);
    }
}
