/*
 * Maps each schedule period to a serverName string and to the week days it covers. The group
 * constants list their days in Monday-to-Sunday order: EVERYDAY covers all seven, WEEKDAYS Monday
 * to Friday and WEEKENDS Saturday and Sunday. Each single-day constant covers only its own day,
 * and NONE, named "-", covers no days.
 */
package net.quaritor.comm.connectionschedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Period of a {@link ConnectionScheduleItem}.
 */
public enum Period {
	EVERYDAY("DAILY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.MONDAY, WeekDay.TUESDAY, WeekDay.WEDNESDAY, WeekDay.THURSDAY, WeekDay.FRIDAY, WeekDay.SATURDAY, WeekDay.SUNDAY))),

	WEEKDAYS("WEEKDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.MONDAY, WeekDay.TUESDAY, WeekDay.WEDNESDAY, WeekDay.THURSDAY, WeekDay.FRIDAY))),

	WEEKENDS("WEEKEND", new ArrayList<WeekDay>(Arrays.asList(WeekDay.SATURDAY, WeekDay.SUNDAY))),

	MONDAY("MONDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.MONDAY))),

	TUESDAY("TUESDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.TUESDAY))),

	WEDNESDAY("WEDNESDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.WEDNESDAY))),

	THURSDAY("THURSDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.THURSDAY))),

	FRIDAY("FRIDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.FRIDAY))),

	SATURDAY("SATURDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.SATURDAY))),

	SUNDAY("SUNDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.SUNDAY))),

	NONE("-", new ArrayList<WeekDay>());

	private final String serverName;
	private final List<WeekDay> days;

	/**
	 * getDays returns the list stored here rather than a copy, so every caller of a constant
	 * shares that one list.
	 */
	Period(final String serverName, final List<WeekDay> days) {
		this.serverName = serverName;
		this.days = days;
	}

	public String getServerName() {
		return serverName;
	}

	public List<WeekDay> getDays() {
		return days;
	}

}
