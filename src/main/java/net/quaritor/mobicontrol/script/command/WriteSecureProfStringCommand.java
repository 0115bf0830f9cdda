/*
 * Stores a profile string like WriteProfStringCommand, but first replaces the admin password with
 * the value from generateSHA1Hash, and masks the arguments when printed.
 */
package net.quaritor.mobicontrol.script.command;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.CommandResultType;
import net.quaritor.mobicontrol.script.ExcludeFromLogs;
import net.quaritor.mobicontrol.settings.SettingsStorage;

@ExcludeFromLogs
public class WriteSecureProfStringCommand extends WriteProfStringCommand {
    public static final String NAME = "writesecureprofstring";
    
    private final SHA1Generator sha1Generator;

    @Inject
    WriteSecureProfStringCommand(final SettingsStorage storage,
                                 final Logger logger,
                                 final SHA1Generator sha1Generator) {
        super(storage, logger);

        this.sha1Generator = sha1Generator;
    }


    @Override
    public String toString(String[] args) {
        // Only the first argument is printed and the key and value are always fixed asterisks, so
        // the array needs at least one element.
        return NAME + " " + args[0] + " " + "**********" + " " + "************";
    }

    @Override
    public CommandResult execute(final String[] args) {
            // Only "auth adminpassword <non-empty>", in any letter case, is hashed, in place in
            // args[2], so the parent stores the hashed form; other calls pass through unchanged.
            if (isArgumentsValid(args)) {
            try {
                args[2] = sha1Generator.generateSHA1Hash(args[2]);
            } catch (SHA1GeneratorException e) {
                getLogger().error(e.getMessage(), e);
                // A hashing failure aborts without calling the parent, so nothing is written.
                return CommandResult.fromResultType(CommandResultType.ABORTED);
            }
        }
        return super.execute(args);
    }

    private boolean isArgumentsValid(final String[] args) {
        return args.length >= MAX_PARAM_LEN &&
                "auth".equalsIgnoreCase(args[0]) &&
                "adminpassword".equalsIgnoreCase(args[1]) &&
                !TextUtils.isEmpty(args[2]);
    }
}
