/*
 * Runs the "__keystore" script command against the keystore lock manager, choosing one of three
 * actions from its arguments. "-r" resets the keystore. Otherwise "-p" unlocks with the token
 * after it, or asks the manager for an unlock when no password follows. With neither flag, the
 * current state is posted on the message bus and the command reports ok.
 */
package net.quaritor.mobicontrol.device.security.command;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

public class KeyStoreCommand implements ScriptCommand {

    public static final String NAME = "__keystore";

    private static final String PWD = "-p";
    private static final String RESET = "-r";

    private final KeyStoreLockManager keyStoreLockManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public KeyStoreCommand(
            @NotNull final KeyStoreLockManager keyStoreLockManager,
            @NotNull final MessageBus messageBus,
            @NotNull final Logger logger) {

        this.keyStoreLockManager = keyStoreLockManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final CommandResult result;

        // Reset is checked first, so "-r" wins even when "-p" is also present. This match is
        // case-sensitive, unlike the search in getInputPassword.
        if (Arrays.asList(arguments).contains(RESET)) {
            logger.info("[KeyStoreCommand] - resetting keystore ..");
            final boolean success = keyStoreLockManager.resetKeyStore();
            result = success ? CommandResult.ok() : CommandResult.failed();
        } else {
            final List<String> listedArgs = Arrays.asList(arguments);
            if (listedArgs.contains(PWD)) {
                final String password = getInputPassword(listedArgs);
                // A "-p" that is the last token yields null, and one followed by an empty token
                // yields empty. Both cases fall through to requestUnlock(true) instead of a
                // password unlock.
                if (TextUtils.isEmpty(password)) {
                    logger.debug("[KeyStoreCommand] - requesting unlock keystore ..");
                    final boolean success = keyStoreLockManager.requestUnlock(true);
                    result = success ? CommandResult.ok() : CommandResult.failed();
                } else {
                    final boolean success = keyStoreLockManager.unlockWithPassword(password);
                    logger.debug("[KeyStoreCommand] - unlock with password result=%s", success);
                    result = success ? CommandResult.ok() : CommandResult.failed();
                }
            } else {
                final KeyStoreState status = keyStoreLockManager.getKeyStoreState();
                // Sent asynchronously as "KEYSTORE: " plus the state's string form, so the ok
                // result does not wait for delivery.
                messageBus.sendMessageAsync(DsMessage.make("KEYSTORE: " + status, McEvent.CUSTOM_MESSAGE));
                logger.debug("[KeyStoreCommand][execute] result=%s", status);
                result = CommandResult.ok();
            }
        }
        return result;
    }

    /**
     * Finds the first token equal to "-p", ignoring case, and returns the token right after it
     * even if that is another flag. Returns null when nothing follows or no such token exists.
     */
    private String getInputPassword(final List<String> listedArgs) {
        for (final Iterator<String> it = listedArgs.iterator(); it.hasNext(); ) {
            final String arg = it.next();
            if (!arg.equalsIgnoreCase(PWD)) {
                continue;
            }
            if (it.hasNext()) {
                return it.next();
            } else {
                break;
            }
        }
        return null;
    }
}
