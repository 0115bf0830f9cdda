package net.quaritor.mobicontrol.messagebus;

import android.os.Bundle;
import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message sent on the {@link MessageBus}: a destination, an optional action and extra data.
 */
public class Message {
    private final String destination;
    private final String action;
    private final Bundle extraData;

    public Message(final String destination, @Nullable final String action, @Nullable final Bundle extraData) {
        this.destination = destination;
        this.action = action;
        this.extraData = extraData == null ? new Bundle() : extraData;
    }

    public static Message forDestination(final String destination) {
        return new Message(destination, null, null);
    }

    public static Message forDestinationAndAction(final String destination, @Nullable final String action) {
        return new Message(destination, action, null);
    }

    public static Message forDestinationAndAction(final String destination, @Nullable final String action,
                                                  @Nullable final Bundle extraData) {
        return new Message(destination, action, extraData);
    }

    public String getDestination() {
        return destination;
    }

    @Nullable
    public String getAction() {
        return action;
    }

    @NotNull
    public Bundle getExtraData() {
        return extraData;
    }

    public boolean isSameDestination(final String otherDestination) {
        return TextUtils.equals(destination, otherDestination);
    }

    public boolean isSameAction(final String otherAction) {
        return TextUtils.equals(action, otherAction);
    }

    public boolean isSameDestinationAndAction(final String otherDestination, final String otherAction) {
        return isSameDestination(otherDestination) && isSameAction(otherAction);
    }

    /**
     * True when the destination matches and the action is any one of the given actions.
     */
    public boolean isSameDestinationAndAction(final String otherDestination, final String[] otherActions) {
        if (isSameDestination(otherDestination)) {
            for (final String otherAction : otherActions) {
                if (isSameAction(otherAction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Message{destination='" + destination + "', action='" + action + "', extraData=" + extraData + '}';
    }
}
