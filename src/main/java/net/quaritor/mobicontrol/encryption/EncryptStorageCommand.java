/*
 * Script command that sets the storage encryption policy from up to two arguments, internal first
 * and external second. Only the value "1" (after removeQuotes) turns a policy on; missing or other
 * values turn it off. The command stores both flags, then calls apply on the processor. Any
 * exception is logged and reported as a failed result; otherwise the result is ok.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Command for encrypting storage.
 *
 */
public class EncryptStorageCommand implements ScriptCommand {
    public static final String NAME = "__setencryption";

    private final BaseStorageEncryptionProcessor processor;
    private final Logger logger;

    @Inject
    EncryptStorageCommand(final BaseStorageEncryptionProcessor processor,
                          final Logger logger) {
        this.processor = processor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        CommandResult result;
        boolean encryptInternalStorage = false;
        boolean encryptExternalStorage = false;
        try {
            // Example: {"1","0"} enables internal only, {"1"} also enables internal only, and an
            // empty array disables both policies.
            if (args.length >= 1) {
                encryptInternalStorage = "1".equals(StringUtils.removeQuotes(args[0]));
            }
            if (args.length >= 2) {
                encryptExternalStorage = "1".equals(StringUtils.removeQuotes(args[1]));
            }

            processor.setEncryptionPolicy(encryptInternalStorage, encryptExternalStorage);
            // With the base apply this only submits the pipeline task, so ok means the policy was
            // stored and the work queued.
            processor.apply();

            result = CommandResult.ok();
        } catch (Exception ex) { // NOPMD
            logger.error("EncrypStorageCommand command failed", ex);
            result = CommandResult.failed();
        }

        return result;
    }
}
