/*
 * Holds a start value and an end value fixed at construction, with toString for logging.
 */
package net.quaritor.comm.connectionschedule;

/**
 * Relative interval with start and end times.
 */
public class RelativeInterval {
	private final long startTimeMilliseconds;
	private final long endTimeInSeconds;

	public RelativeInterval(final long startTimeMilliseconds, final long endTimeInSeconds) {
		this.startTimeMilliseconds = startTimeMilliseconds;
		this.endTimeInSeconds = endTimeInSeconds;
	}

	public long getStartTimeMilliseconds() {
		return startTimeMilliseconds;
	}

	/**
	 * Returns the constructor's second argument exactly as stored, with no unit conversion.
	 */
	public long getEndTimeMilliseconds() {
		return endTimeInSeconds;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("RelativeInterval{");
		sb.append("startTimeMilliseconds=").append(startTimeMilliseconds);
		sb.append(", endTimeInSeconds=").append(endTimeInSeconds);
		sb.append('}');
		return sb.toString();
	}
}
