/*
 * Script command that starts or stops reporting of changes in the System and Secure settings
 * tables. "on" registers one SettingsObserver per table, taken from SettingsObserverProvider, on
 * that table's content URI. "off" unregisters the observers the provider returns for the same
 * types. Any other first argument, or none at all, fails the command.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command class to change state of observers on a config setting
 * Watchsettings on|off
 */

public class WatchSettingsCommand implements ScriptCommand {
    public static final String NAME = "watchsettings";
    public static final String ON_ARGUMENT = "on";
    public static final String OFF_ARGUMENT = "off";

    private final Logger logger;
    private final Context context;
    private final SettingsObserverProvider observerProvider;

    @Inject
    public WatchSettingsCommand(final Context context, final SettingsObserverProvider observerProvider, final Logger logger) {
        this.logger = logger;
        this.context = context;
        this.observerProvider = observerProvider;
    }

    /**
     * Only the first argument is read and any extra ones are ignored; matching ignores case, so
     * "ON" or "Off" also work.
     */
    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result = CommandResult.OK;
        //do validation of the arguments
        if (arguments != null && arguments.length != 0) {
            if (ON_ARGUMENT.equalsIgnoreCase(arguments[0].toLowerCase())) {
                registerObserver(Settings.System.CONTENT_URI, observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SYSTEM));
                registerObserver(Settings.Secure.CONTENT_URI, observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SECURE));
            } else if (OFF_ARGUMENT.equalsIgnoreCase(arguments[0].toLowerCase())) {
                unregisterObserver(observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SYSTEM));
                unregisterObserver(observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SECURE));
            } else {
                result = CommandResult.FAILED;
                logger.debug("[WatchSettingsCommand] unknown parameter, expecting 'on' or 'off'");
            }
        } else {
            logger.debug("[WatchSettingsCommand] not enough parameters, expecting on or off");
            result = CommandResult.FAILED;
        }
        return result;
    }

    private void unregisterObserver(final ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void registerObserver(final Uri contentUri, final SettingsObserver settingsObserver) {
        logger.debug("[WatchSettings] observer registered for System Settings");
        // notifyForDescendants is true, so a change to any single setting URI below the table URI
        // also triggers onChange.
        context.getContentResolver().registerContentObserver(contentUri, true, settingsObserver);
    }
}
