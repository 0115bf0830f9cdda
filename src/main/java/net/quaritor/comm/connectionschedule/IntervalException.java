package net.quaritor.comm.connectionschedule;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception that is thrown when a {@link RelativeInterval} or {@link AbsoluteInterval} should be created
 * but an error has occurred.
 */
public class IntervalException extends MobiControlException {

	/**
	 * Thrown while parsing stored schedule items. The schedule manager catches it and switches to
	 * persistent mode.
	 */
	public IntervalException(String detailMessage) {
		super(detailMessage);
	}

	public IntervalException(final String s, final Throwable cause) {
		super(s, cause);
	}
}
