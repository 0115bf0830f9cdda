/*
 * Stores a lockdown orientation value given by a script and announces the change with a local
 * broadcast. Exactly one argument is accepted. Zero arguments, several arguments or a null array
 * are logged as an error, yet execute returns ok in every case.
 */
package net.quaritor.mobicontrol.script.command;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class LockdownOrientationCommand implements ScriptCommand
{
    public static final String NAME = "lockdownorientation";

    private final Logger logger;
    private final LockdownStorage storage;
    private final LocalBroadcastManager localBroadcastManager;

    @Inject
    LockdownOrientationCommand(LockdownStorage storage, Logger logger
            ,LocalBroadcastManager localBroadcastManager) {
        this.storage = storage;
        this.logger = logger;
        this.localBroadcastManager = localBroadcastManager;
    }

    @Override
    public CommandResult execute(String[] args)
    {
        saveOrientation(args);
        return CommandResult.ok();
    }

    private void saveOrientation(final String[] tokens) {
        // A null array counts as zero tokens, so it reaches the error branch instead of throwing.
        int tokLength = tokens ==null ? 0 : tokens.length;
        if(tokLength==1){
            final String orientation = tokens[0];
            logger.debug("saveOrientation lockdownorientation=%s", orientation);
            storage.setOrientation(orientation);
            // The broadcast is sent after the value is stored. The Intent carries no extras, so
            // the orientation itself is passed only through storage.
            localBroadcastManager.sendBroadcast(new Intent("change.lockdown.orientation"));
        }else{
            // Arrays.toString prints "null" for a null array and "[]" for an empty one.
            logger.error("saveOrientation failed [%s]", Arrays.toString(tokens));
        }
    }
}
