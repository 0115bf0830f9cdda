/*
 * Holds a toast's text, either as a literal string or as an Android string resource id, along with
 * its display length. It converts to and from message bus Messages whose extras use the message,
 * resource_id and length keys. getMessage prefers a resource id above 0 and otherwise falls back
 * to the string. equals and hashCode cover all three fields, so equal text built from a resource
 * and from a string are not equal.
 */
package net.quaritor.mobicontrol.toast;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.messagebus.Message;

public class ToastMessage {
    private static final String RESOURCE_ID = "resource_id";
    private static final String LENGTH = "length";
    private static final String MESSAGE = "message";

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final String message;
    private final int messageResourceId;
    /**
     * delay is passed to Toast.makeText as the duration, so it is expected to be LENGTH_SHORT or
     * LENGTH_LONG.
     */
    private final int delay;

    ToastMessage(final String message, int messageResourceId, final int delay) {
        this.message = message;
        this.messageResourceId = messageResourceId;
        this.delay = delay;
    }

    public static ToastMessage fromResource(final int messageResourceId, final int delay) {
        // The null text marks this toast as resource-based; fromString marks the string form with
        // resource id -1.
        return new ToastMessage(null, messageResourceId, delay);
    }

    public static ToastMessage fromString(final String message, final int delay) {
        return new ToastMessage(message, -1, delay);
    }

    public static ToastMessage fromMessage(final Message message) {
        // Missing extras fall back to LENGTH_SHORT and -1, so a Message without resource_id is
        // treated as string-based, and a missing message key gives null text.
        final int delay = message.getExtraData().getInt(LENGTH, LENGTH_SHORT);
        final int toastMessageResourceId = message.getExtraData().getInt(RESOURCE_ID, -1);
        final String toastMessage = message.getExtraData().getString(MESSAGE);

        return new ToastMessage(toastMessage, toastMessageResourceId, delay);
    }

    public Optional<String> getMessage(Context context) {
        // Example: fromResource(0, LENGTH_SHORT) has id 0, which is not above 0, so its null
        // string is used and the result is absent.
        return Optional.fromNullable(messageResourceId > 0 ? context.getString(messageResourceId) : message);
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ToastMessage that = (ToastMessage) o;

        return delay == that.delay &&
                messageResourceId == that.messageResourceId &&
                (message != null ? message.equals(that.message) : that.message == null);

    }

    @Override
    public int hashCode() {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + messageResourceId;
        result = 31 * result + delay;
        return result;
    }

    public Message toMessage() {
        final Bundle data = new Bundle();
        data.putString(MESSAGE, message);
        data.putInt(LENGTH, delay);
        data.putInt(RESOURCE_ID, messageResourceId);

        // This writes the same three keys that fromMessage reads, so the fields survive the round
        // trip.
        return new Message(Messages.TOAST, null, data);
    }
}
