/*
 * Answers the list_volumes diagnostic command by building one text line describing every mount the
 * SD card manager reports and sending it over the message bus as a custom message. Arguments are
 * ignored, and a failure to read the mounts makes the command fail without sending anything.
 */
package net.quaritor.mobicontrol.sdcard.command;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.jetbrains.annotations.NotNull;

/**
 * Simple script handler which sends volume information as message. This is a diagnostics handler to let server know details about
 * volumes.
 */
public class ListVolumesCommand implements ScriptCommand {

    public static final String NAME = "list_volumes";

    private final SdCardManager sdCardManager;
    private final MessageBus messageBus;

    @Inject
    public ListVolumesCommand(@NotNull final SdCardManager sdCardManager, @NotNull final MessageBus messageBus) {
        this.sdCardManager = sdCardManager;
        this.messageBus = messageBus;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        try {
            final String volumesInfo = listAllVolumesInfo();
            messageBus.sendMessageSilently(DsMessage.make(volumesInfo, McEvent.CUSTOM_MESSAGE));
        } catch (final SdCardException e) {
            return CommandResult.FAILED;
        }
        return CommandResult.OK;
    }

    private String listAllVolumesInfo() throws SdCardException {
        final StringBuilder sb = new StringBuilder();
        int count = 0;
        // With no mounts the loop never runs and an empty string is still sent as the message.
        for (final SdCardMount sdCardMount : sdCardManager.getMounts()) {
            // Entries are numbered from 1 and each ends with a space; a removable card at
            // /mnt/sdcard becomes "1:/mnt/sdcard,R,<state name> ", with NR marking a non-removable
            // mount.
            sb.append(String.format("%d:", ++count));
            sb.append(sdCardMount.getMountPoint());
            sb.append(",").append(sdCardMount.isRemovable() ? "R" : "NR");
            sb.append(",").append(sdCardMount.getState().getName());
            sb.append(" ");
        }
        return sb.toString();
    }
}
