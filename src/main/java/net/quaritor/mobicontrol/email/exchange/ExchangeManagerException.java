package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The Class ExchangeManagerException.
 */
public class ExchangeManagerException extends MobiControlException {

    /**
     * Instantiates a new exchange manager exception.
     *
     * @param detailMessage
     *            the detail message
     */
    public ExchangeManagerException(final String detailMessage) {
        // Message-only form, used where there is no underlying cause, for example when a required
        // certificate is not present on the device.
        super(detailMessage);
    }

    /**
     * Instantiates a new exchange manager exception.
     *
     * @param throwable
     *            the throwable
     */
    public ExchangeManagerException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * Instantiates a new exchange manager exception.
     *
     * @param detailMessage the detail message
     * @param throwable the throwable
     */
    public ExchangeManagerException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
