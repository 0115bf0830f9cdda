package net.quaritor.mobicontrol.logging;

/**
 * Log levels, ordered by their numeric level.
 */
public enum LogLevel {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4),
    FATAL(5);

    private final int level;

    LogLevel(final int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
