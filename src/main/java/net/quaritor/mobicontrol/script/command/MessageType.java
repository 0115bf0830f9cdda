package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.dialog.MessageBoxIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kinds of message box a script shows, each with its icon; the id is the icon flag of the box type
 * (0x10 error, 0x20 question, 0x30 exclamation, 0x40 information) that the message center stores.
 */
public enum MessageType {
    ERROR(0x10, MessageBoxIcon.ERROR),
    QUESTION(0x20, MessageBoxIcon.QUESTION),
    EXCLAMATION(0x30, MessageBoxIcon.EXCLAMATION),
    INFORMATION(0x40, MessageBoxIcon.INFORMATION);

    private final int id;
    private final MessageBoxIcon iconType;

    MessageType(final int id, final MessageBoxIcon iconType) {
        this.id = id;
        this.iconType = iconType;
    }

    public int getId() {
        return id;
    }

    public MessageBoxIcon getIconType() {
        return iconType;
    }

    @NotNull
    public static MessageType getDefaultMessageType() {
        return INFORMATION;
    }

    /**
     * Reads the type a script names, by name in any case or by its id; anything else gives the
     * default type.
     */
    @NotNull
    public static MessageType getMessageType(@Nullable final String argument) {
        for (final MessageType type : values()) {
            if (type.name().equalsIgnoreCase(argument)) {
                return type;
            }
        }
        return getMessageTypeById(argument);
    }

    /**
     * The id as decimal text; an unknown id gives the default type.
     */
    @NotNull
    public static MessageType getMessageTypeById(@Nullable final String id) {
        for (final MessageType type : values()) {
            if (String.valueOf(type.id).equals(id)) {
                return type;
            }
        }
        return getDefaultMessageType();
    }
}
