/*
 * Shared argument handling for "uninstall" script commands. From the positional values it drops
 * those starting with "/", takes the first one left as the package name, and reads an optional
 * named "container" value. It then calls the subclass's uninstallApplication. A
 * ScriptCommandException from the subclass becomes a failed result, and a normal return becomes
 * ok.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Arrays;
import java.util.Collection;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.command.Parameters;

public abstract class BaseUninstallCommand implements ScriptCommand {

    public static final String NAME = "uninstall";

    private final Logger logger;

    protected BaseUninstallCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] parameters) {
        // An empty array fails before Parameters is built.
        if (parameters.length == 0) {
            logger.error("[%s][execute] Not enough parameters for %s: %s",
                    getClass().getSimpleName(),
                    NAME, Arrays.toString(parameters));
            return CommandResult.failed();
        }
        final Parameters params = new Parameters(parameters);
        // For example, positional values ["/x", "com.a", "com.b"] give "com.a". Any later names
        // are ignored.
        final Collection<String> positional = Collections2.filter(params.positional(), packageNameFilter());
        if (positional.isEmpty()) {
            logger.warn("[%s][execute] - error - no package names in parameters",
                    getClass().getSimpleName());
            return CommandResult.failed();
        }

        final String packageName = positional.iterator().next();
        // The filter lets an empty string through, so it is rejected here.
        if (TextUtils.isEmpty(packageName)) {
            logger.warn("[%s][execute] - error - empty package name",
                    getClass().getSimpleName());
            return CommandResult.failed();
        }

        String containerId = params.named().get("container");
        // A missing or empty container value becomes "", so subclasses never receive null.
        if (TextUtils.isEmpty(containerId)) containerId = "";

        logger.debug("[%s][execute] - uninstalling '%s'", getClass().getSimpleName(), packageName);
        try {
            uninstallApplication(packageName, containerId);

            return CommandResult.ok();
        } catch (final ScriptCommandException e) {
            logger.error(String.format("[%s][execute] - failed to uninstall %s", getClass().getName(), packageName), e);
        }

        return CommandResult.failed();
    }

    private static Predicate<String> packageNameFilter() {
        return new Predicate<String>() {
            @Override
            public boolean apply(@Nullable final String input) {
                // Rejects null and any value starting with "/".
                return input != null && !input.startsWith("/");
            }
        };
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Throwing ScriptCommandException reports failure, and returning normally reports success.
     */
    protected abstract void uninstallApplication(String packageName, String containerId) throws ScriptCommandException;
}
