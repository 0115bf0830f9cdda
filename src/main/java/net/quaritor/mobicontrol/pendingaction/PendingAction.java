/*
 * Holds one action the user still has to complete: its type, title, description, and a message
 * that carries its data. Priority starts as the type's priority and can be overridden with
 * modifyPriority. The id is assigned after construction. Actions sort by ascending priority.
 * equals and hashCode cover all six fields, including the mutable id and priority.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message;

import org.jetbrains.annotations.NotNull;

public class PendingAction implements Comparable<PendingAction> {
    public static final String INTENT = "intent";

    private final PendingActionType type;
    private final String title;
    private final String description;
    private final Message message;
    /**
     * Null until setId is called. It takes part in equality, so an action compares differently
     * before and after it is given an id.
     */
    private String id;
    /**
     * Copied from the type at construction. modifyPriority changes sort order, equality and hash.
     */
    private int priority;

    public PendingAction(@NotNull final PendingActionType type, @NotNull final String title, @NotNull final String description, @NotNull final Message message) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.message = message;
        this.priority = type.getPriority();
    }

    public PendingAction(@NotNull final PendingActionType type, @NotNull final String title, @NotNull final String description, @NotNull final Bundle data) {
        this.type = type;
        this.title = title;
        this.description = description;
        // Bundle-only actions get a message with placeholder destination and action strings, so
        // getMessage never returns an object without a destination here.
        this.message = new Message("NO_DESTINATION", "NO_ACTION", data);
        this.priority = type.getPriority();
    }

    public PendingAction(@NotNull final PendingActionType type, @NotNull final String title, @NotNull final String description) {
        // Gives the action an empty Bundle so its message still carries a data object.
        this(type, title, description, new Bundle());
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public String getDescription() {
        return description;
    }

    public Message getMessage() {
        return message;
    }

    public PendingActionType getType() {
        return type;
    }

    @Override
    public int compareTo(@NotNull final PendingAction another) {
        // A negative result means this action sorts first. For example, priority 2 against 5 gives
        // -3, so lower numbers come first.
        return priority - another.getPriority();
    }

    /**
     * Changing priority while the action sits in a hash-based collection or a sorted structure
     * leaves it in the wrong slot, since both hashCode and compareTo use this field.
     */
    public void modifyPriority(final int priority) {
        this.priority = priority;
    }

    @SuppressWarnings("RedundantIfStatement")
	@Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PendingAction action = (PendingAction) o;

        if (priority != action.priority) {
            return false;
        }
        // Each field is compared with a null-tolerant check, so two nulls count as equal.
        if (type != null ? !type.equals(action.type) : action.type != null) {
            return false;
        }
        if (description != null ? !description.equals(action.description) : action.description != null) {
            return false;
        }
        if (id != null ? !id.equals(action.id) : action.id != null) {
            return false;
        }
        if (message != null ? !message.equals(action.message) : action.message != null) {
            return false;
        }
        if (title != null ? !title.equals(action.title) : action.title != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields as equals with the usual multiply-by-31 scheme, so equal
        // actions hash equally.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + priority;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PendingAction{" +
                "id=" + id +
                ", type=" + type +
                ", priority=" + priority +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", message=" + message +
                '}';
    }
}
