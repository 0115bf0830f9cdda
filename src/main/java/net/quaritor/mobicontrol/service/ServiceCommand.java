/*
 * Names the commands the service controller accepts and builds bus messages for them. Each
 * constant becomes a message to DESTINATION whose action is the constant's name, and forName maps
 * such an action back to a constant.
 */
package net.quaritor.mobicontrol.service;

import android.os.Bundle;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ServiceCommand {
    CHECK_SETTINGS_AND_CONNECT,
    CONNECT_SILENT,
    DISCONNECT,
    DISCONNECT_SILENT,
    RECONNECT,
    SEND_DEVICEINFO,
    SETTINGS_REQUIRED,
    LOAD_CONFIG,
    UNENROLL_AGENT,
    SET_FOREGROUND,
    SET_BACKGROUND;

    public static final String DESTINATION = "net.quaritor.mobicontrol.service.Control";

    public Message asMessage() {
        return Message.forDestinationAndAction(DESTINATION, name());
    }

    public Message asMessage(Bundle messageData) {
        return Message.forDestinationAndAction(DESTINATION, name(), messageData);
    }

    @NotNull
    public static Optional<ServiceCommand> forName(@Nullable final String name) {
        return EnumUtils.forName(ServiceCommand.class,name);
    }
}
