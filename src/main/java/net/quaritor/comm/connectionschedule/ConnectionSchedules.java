package net.quaritor.comm.connectionschedule;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * Factory methods for connection and disconnection schedules.
 */

public final class ConnectionSchedules {
	/**
	 * Fixed ids let the manager remove the previous registration by id. The two ids differ so both
	 * schedules can be registered at the same time.
	 */
	private static final String CONNECTION_SCHEDULE_ID = ConnectionSchedules.class.getName() + ".connection";
	private static final String DISCONNECTION_SCHEDULE_ID = ConnectionSchedules.class.getName() + ".disconnection";

	private ConnectionSchedules() {
		// prevents instantiation
	}

	/**
	 * Returns connection schedule.
	 * 
	 * @param connectionScheduleItems connection schedule items
	 * @param logger logger
	 * @return connection schedule
	 */
	public static ConnectionSchedule connectionSchedule(final List<ConnectionScheduleItem> connectionScheduleItems, final Logger logger) {

		// Both factories build from the same items and differ only in the boundary they take. This
		// one takes interval start times, so it fires when each interval opens.
		return new ConnectionSchedule(CONNECTION_SCHEDULE_ID, new ConnectionScheduleIntervalBuilder(connectionScheduleItems), new F<Long, AbsoluteInterval>() {
			@Override
			public Long f(final AbsoluteInterval p) {
				return p.getStartTime();
			}
		}, logger);
	}

	/**
	 * Returns disconnection schedule.
	 * 
	 * @param connectionScheduleItems connection schedule items
	 * @param logger to do some logging
	 * @return disconnection schedule
	 */
	public static ConnectionSchedule disconnectionSchedule(final List<ConnectionScheduleItem> connectionScheduleItems, final Logger logger) {

		// This one takes interval end times, so it fires when each interval closes.
		return new ConnectionSchedule(DISCONNECTION_SCHEDULE_ID, new ConnectionScheduleIntervalBuilder(connectionScheduleItems), new F<Long, AbsoluteInterval>() {
			@Override
			public Long f(final AbsoluteInterval p) {
				return p.getEndTime();
			}
		}, logger);
	}
}
