package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The Class ExchangeStorageException.
 */
public class ExchangeStorageException extends MobiControlException {

    /**
     * Instantiates a new exchange storage exception.
     *
     * @param detailMessage the detail message
     */
    public ExchangeStorageException(final String detailMessage) {
        // Carries only a message; there is no constructor that takes a cause.
        super(detailMessage);
    }

}
