/*
 * Implements the home_shortcut script command. Arguments are parsed into a package, an optional
 * home package and an add or delete operation, then the shortcut manager is asked to add or remove
 * the shortcut. A missing package or operation sends an error to the message bus, logs usage and
 * returns a failed result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;

import org.jetbrains.annotations.NotNull;

public class HomeShortcutCommand implements ScriptCommand {

    /**
     * Operation codes; OPERAND_UNKNOWN means no /add or /del switch was seen.
     */
    private static final int OPERAND_UNKNOWN = 0;
    private static final int OPERAND_ADD = 1;
    private static final int OPERAND_REMOVE = 2;

    public static final String NAME = "home_shortcut";

    private static final String PARAM_PKG = "-pkg";
    private static final String PARAM_HOME = "-home";
    private static final String PARAM_ADD = "/add";
    private static final String PARAM_DEL = "/del";

    // Default home screen package
    private static final String DEFAULT_HOME_PKG = "com.sec.android.app.launcher";

    private final HomeShortcutManager shortcutManager;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    public HomeShortcutCommand(@NotNull final Context context, @NotNull final HomeShortcutManager shortcutManager,
                               @NotNull final MessageBus messageBus, @NotNull final Logger logger) {
        this.shortcutManager = shortcutManager;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) throws ScriptCommandException {
        // The home package keeps the default constant unless -home supplies another.
        String packageName = "", homePackage = DEFAULT_HOME_PKG;
        int operand = OPERAND_UNKNOWN;

        final List<String> argumentList = Arrays.asList(arguments);
        final Iterator<String> it = argumentList.iterator();

        try {
            // Switches match case-insensitively and unknown tokens are skipped; if both /add and
            // /del appear, the last one wins. E.g. "/ADD -pkg com.a" gives add for com.a with the
            // default home.
            while (it.hasNext()) {
                String arg = it.next();
                if (arg.equalsIgnoreCase(PARAM_ADD)) {
                    operand = OPERAND_ADD;
                } else if (arg.equalsIgnoreCase(PARAM_DEL)) {
                    operand = OPERAND_REMOVE;
                } else if (arg.equalsIgnoreCase(PARAM_PKG)) {
                    // Consumes the next token as the value; if -pkg is the last argument, next
                    // throws NoSuchElementException.
                    packageName = it.next().trim();
                } else if (arg.equalsIgnoreCase(PARAM_HOME)) {
                    homePackage = it.next().trim();
                }
            }
        } catch (NoSuchElementException ex) {
            // Parsing stops at a value-less option but values read so far are kept, so "/add -pkg
            // x -home" still runs with the default home.
            logger.warn("[HomeShortcutCommand][execute] Failed resolving param, err=%s", ex);
        }

        CommandResult result;
        // An empty package, including a value that trims to empty, or no operation fails before
        // the manager is called.
        if ( TextUtils.isEmpty(packageName) || operand == OPERAND_UNKNOWN ) {
            printErrorAndUsage();
            result = CommandResult.failed();
        } else {
            result = executeInternal(packageName, homePackage, operand);
        }

        return result;
    }

    private CommandResult executeInternal(@NotNull final String packageName, @NotNull final String homePackage, final int operand) {
        boolean result = false;

        // execute filters out OPERAND_UNKNOWN, so the default branch yields failed only if a new
        // code is added.
        switch (operand) {
            case OPERAND_ADD:
                result = shortcutManager.addHomeShortcut(packageName, homePackage);
                break;
            case OPERAND_REMOVE:
                result = shortcutManager.removeHomeShortcut(packageName, homePackage);
                break;
            default:
                break;
        }

        // Maps the manager's boolean to ok or failed.
        return result ? CommandResult.ok() : CommandResult.failed();
    }

    private void printErrorAndUsage() {
        final String message = context.getString(R.string.str_error_invalid_params);

        // The message is prefixed with the command name, as "home_shortcut:" plus the text, and
        // sent asynchronously as a custom event.
        messageBus.sendMessageAsync(DsMessage.make(NAME + ":" + message, McEvent.CUSTOM_MESSAGE));
        logger.error("[HomeShortcutCommand][execute] %s!", message);
        logger.info("[HomeShortcutCommand] Usage: \n" + NAME + " " + PARAM_ADD + " " + PARAM_PKG +
                " {package} " + "<" + PARAM_HOME + " {home}> \n" +
                "package: Your package to add/remove from home launcher\n" +
                "home: Optional home screen package (use with the " + PARAM_HOME + " flag when employed)\n" +
                PARAM_ADD + ": Use this switch to add shortcut on to the home screen\n" +
                PARAM_DEL + ": Use this switch to delete shortcut from the home screen\n" +
                "NOTE: Use only one operand switch, either for add/del");
    }

}
