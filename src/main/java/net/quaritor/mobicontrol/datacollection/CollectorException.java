package net.quaritor.mobicontrol.datacollection;

/**
 * Collector specific {@link java.lang.Exception}.
 * Should be thrown by collector if error occurred.
 */
public class CollectorException extends Exception {

    /**
     * @param detailMessage
     */
    public CollectorException(final String detailMessage) {
        // Use this constructor for errors detected by the collector itself, where there is no
        // cause to chain.
        super(detailMessage);
    }

    public CollectorException(final Throwable throwable) {
        super(throwable);
    }
}
