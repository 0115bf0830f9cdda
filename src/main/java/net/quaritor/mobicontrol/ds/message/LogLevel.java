/*
 * Maps event-log severity to the int sent in parcels and notify messages. fromInt returns INFO for
 * any unknown value.
 */
package net.quaritor.mobicontrol.ds.message;

public enum LogLevel {
	INFO(0), WARN(1), ERROR(2);

	private final int level;

	LogLevel(int level) {
		this.level = level;
	}

	int toInt() {
		return this.level;
	}

	static LogLevel fromInt(int value) {
		for (LogLevel e : LogLevel.values()) {
			if (e.toInt() == value) {
				return e;
			}
		}
		return INFO;
	}
}
