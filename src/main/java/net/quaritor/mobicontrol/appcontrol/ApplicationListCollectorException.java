package net.quaritor.mobicontrol.appcontrol;

/**
 * The installed application list could not be collected.
 */
public class ApplicationListCollectorException extends Exception {

    private static final long serialVersionUID = 1L;
}
