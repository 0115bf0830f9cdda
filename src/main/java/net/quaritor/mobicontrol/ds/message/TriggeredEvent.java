package net.quaritor.mobicontrol.ds.message;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * An alert event that matched, with the value that made it match.
 */
public final class TriggeredEvent {
    private final String eventId;
    private final String value;

    public TriggeredEvent(@NotNull final String eventId, @NotNull final String value) {
        Assert.notNull(eventId, "eventId parameter can't be null.");
        this.eventId = eventId;
        this.value = value;
    }

    public String getEventId() {
        return eventId;
    }

    public String getValue() {
        return value;
    }
}
