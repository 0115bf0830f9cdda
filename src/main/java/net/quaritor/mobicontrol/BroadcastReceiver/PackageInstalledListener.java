/*
 * Handles package-change broadcasts that arrive over the message bus. onProcess takes the package
 * name from the intent's data URI. A replace of this app's own package reopens the splash screen
 * when the stored foreground flag is set, and deletes old Info data. An add of a package matching
 * the checked prefix sends a silent bus message instead. Separately, each add with a package name
 * other than the settings package is re-published asynchronously, with the name in a Bundle.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.SplashActivity;

@Subscribe(@To("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"))
public class PackageInstalledListener extends BaseBroadcastListener {
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * Flag in the private settings section. showUiIfRequired reads it as a boolean that defaults
     * to false when absent, and deletes it once acted on.
     */
    public static final StorageKey IN_FOREGROUND_KEY = StorageKey.forSectionAndKey("_private", "topmost");
    private final Logger logger;
    private final MessageBus messageBus;
    private final SettingsStorage settingsStorage;

    @Inject
    public PackageInstalledListener(final Context context,
                                    final Logger logger,
                                    final MessageBus messageBus,
                                    final SettingsStorage settingsStorage) {
        super(context);
        this.logger = logger;
        this.messageBus = messageBus;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void onProcess(final Context context, final Intent receivedIntent) {
        final String action = receivedIntent.getAction();
        logger.debug("[PackageInstalledListener][onReceive] Got intent: %s", receivedIntent);

        if (receivedIntent.getData() != null) {
            final String updatedPackage = receivedIntent.getData().getSchemeSpecificPart();
            // The self-update and prefix cases exclude each other; the notification check below
            // runs whichever of them matched.
            if (isSelfUpdated(context, action, updatedPackage)) {
                showUiIfRequired(context);
                doUpgradeData();
            } else if (isNitrodeskInstalled(action, updatedPackage)) {
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.touchdown.read");
            }

            // Example: data "package:com.example.app" with PACKAGE_ADDED gives updatedPackage
            // "com.example.app" and one PACKAGE_INSTALLED bus message. The settings package is
            // compared case-insensitively and skipped.
            if ("android.intent.action.PACKAGE_ADDED".equals(receivedIntent.getAction()) && updatedPackage != null && !updatedPackage.equalsIgnoreCase(SETTINGS_PACKAGE)) {
                sendPackageInstalledNotification(updatedPackage);
            }
        }
    }

    private void doUpgradeData() {
        // Removes the Info entry given by the key "LID%"; how the "%" is matched is up to
        // SettingsStorage.
        settingsStorage.deleteKey(StorageKey.forSectionAndKey("Info", "LID%"));
    }

    private void showUiIfRequired(final Context context) {
        final boolean displayUI = settingsStorage.getValue(IN_FOREGROUND_KEY).getBoolean().or(false);

        if (displayUI) {
            // Cleared before the activity starts, so a later replace broadcast does not reopen the
            // splash screen unless the flag is set again.
            settingsStorage.deleteKey(IN_FOREGROUND_KEY);
            logger.debug("[PackageInstalledListener][showUiIfRequired] starting Splash activity...");
            startSplashActivity(context);
        }
    }

    private void sendPackageInstalledNotification(final String updatedPackage) {
        Bundle params = new Bundle();
        params.putString("package", updatedPackage);
        Message packageInstalledMessage = new Message("net.quaritor.mobicontrol.PACKAGE_INSTALLED", "", params);
        messageBus.sendMessageAsync(packageInstalledMessage);
    }

    private static boolean isNitrodeskInstalled(final String action, final String updatedPackage) {
        return isNitrodeskPackage(updatedPackage) && "android.intent.action.PACKAGE_ADDED".equals(action);
    }

    private static boolean isSelfUpdated(final Context context, final String action, final String updatedPackage) {
        return context.getPackageName().equals(updatedPackage) && "android.intent.action.PACKAGE_REPLACED".equals(action);
    }

    private static void startSplashActivity(final Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK allows starting from a non-Activity context; NO_HISTORY keeps the splash screen
        // out of the back stack, and agentUpgraded=1 marks this start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("agentUpgraded", 1);
        context.startActivity(intent);
    }

    private static boolean isNitrodeskPackage(final String updatedPackage) {
        return updatedPackage.startsWith("com.nitrodesk");
    }
}
