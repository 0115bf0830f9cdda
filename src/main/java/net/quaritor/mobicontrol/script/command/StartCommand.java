/*
 * Launches an app or a specific activity from a script command. execute checks the argument count
 * and derives both the start mode and the target name from the same array through readParseMode
 * and readPackageName. It then dispatches to startPackage for a package's default launch activity,
 * or to startActivity for an explicit component. Only the package path reports failure when
 * nothing can be launched; the activity path returns OK once the intent is sent.
 */
package net.quaritor.mobicontrol.script.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

public class StartCommand implements ScriptCommand {
    public static final String NAME = "start";
    private final Context context;
    private final Logger logger;

    @Inject
    StartCommand(@NotNull final Context context, @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;

        int len = arguments.length;
        // An empty array fails here before the helpers run, which matters because readPackageName
        // always indexes arguments[0].
        if (len < 1) {
            this.logger.warn("[%s][execute] - not enough arguments!", getClass().getSimpleName());
            result = CommandResult.failed();
        } else {
            Optional<StartMode> mode = readParseMode(arguments);
            if (!mode.isPresent()) {
                this.logger.warn("[%s][execute] - unsupported mode - %s!", getClass().getSimpleName(),
                        Arrays.toString(arguments));
                result = CommandResult.failed();
            } else {
                String packageName = readPackageName(arguments);
                if (TextUtils.isEmpty(packageName)) {
                    this.logger.warn("[%s][execute] - package name argument is empty!",
                            getClass().getSimpleName(),
                            Arrays.toString(arguments));
                    result = CommandResult.failed();
                } else {
                    switch (mode.get()) {
                        case PACKAGE:
                            result = startPackage(packageName) ? CommandResult.ok() : CommandResult.failed();
                            break;
                        case ACTIVITY:
                            startActivity(packageName);
                            result = CommandResult.ok();
                            break;
                        default:
                            this.logger.warn("[%s][execute] - unsupported mode %s", getClass().getSimpleName(), mode);
                            result = CommandResult.failed();
                    }
                }
            }

        }

        return result;
    }

    /**
     * With one argument the mode defaults to PACKAGE and that argument is the target. With two or
     * more, the first is the mode, uppercased before lookup so "activity" matches ACTIVITY, and an
     * unknown word yields an absent Optional.
     */
    private Optional<StartMode> readParseMode( @NotNull final String[] arguments) {
        return arguments.length < 2 ? Optional.of(StartMode.PACKAGE) : StartMode.forName(arguments[0].toUpperCase());
    }

    private String readPackageName( @NotNull final String[] arguments) {
        // Traced: ["com.example.app"] gives "com.example.app"; ["activity", "com.example/.Main"]
        // gives "com.example/.Main"; arguments past the second are ignored.
        return arguments.length < 2 ? arguments[0] : arguments[1];
    }

    private boolean startPackage(final String packageName) {
        boolean started = false;

        PackageManager packageManager = context.getPackageManager();
        // A null launch intent means the package has no launcher entry point or is not installed,
        // so nothing is started and false is returned.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            this.logger.debug("Package [%s] does not have default activity. Start failed", packageName);
        } else {
            this.logger.debug("Starting default activity of [%s]", packageName);
            context.startActivity(launchIntent);
            started = true;
        }

        return started;
    }

    private void startActivity(final String packageName) {
        // The target must be a flattened component "package/class"; a class part starting with a
        // dot is expanded relative to the package.
        ComponentName cn = ComponentName.unflattenFromString(packageName);
        Intent intent = new Intent();
        intent.setComponent(cn);
        // NEW_TASK is set because the activity is started from a Context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.logger.debug("Starting activity [%s]", packageName);
        context.startActivity(intent);
    }
}
