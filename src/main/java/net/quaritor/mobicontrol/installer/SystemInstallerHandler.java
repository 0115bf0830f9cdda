/*
 * Hides or restores the launcher entries of installer system packages when device administration
 * is turned on or off. receive dispatches on the message destination: admin-enabled calls
 * hideSystemInstallerIcon, admin-disabled calls showSystemInstallerIcon, and any other destination
 * is only logged. Both methods rebuild the package list through getInstallerAppList and then
 * change launch permission one package at a time. This work runs directly on the thread that
 * delivers the message.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/*
    File Description:
        UI is handled for showing/Hiding SystemInstaller icon
 */
@Subscribe({@To("net.quaritor.mobicontrol.admin.onEnabled"),
        @To("net.quaritor.mobicontrol.admin.onDisabled")})
public class SystemInstallerHandler implements MessageListener {

    private final ApplicationControlManager applicationControlManager;
    private final ApplicationManager applicationManager;
    private final Logger logger;

    @Inject
    public SystemInstallerHandler(
            @NotNull ApplicationControlManager applicationControlManager,
            @NotNull ApplicationManager applicationManager,
            @NotNull Logger logger) {
        this.applicationControlManager = applicationControlManager;
        this.applicationManager = applicationManager;
        this.logger = logger;
    }

    @Override
    public void receive(Message message) {
        logger.debug("[HideInstallerAgent][receive] - begin - message: %s", message);
        if (message.isSameDestination("net.quaritor.mobicontrol.admin.onEnabled")) {
            hideSystemInstallerIcon();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.onDisabled")) {
            showSystemInstallerIcon();
        }
        logger.debug("[HideInstallerAgent][receive] - end");
    }

    private void hideSystemInstallerIcon() {
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - begin");

        final List<String> installers = getInstallerAppList();

        // Each package has its own try block, so a failure on one package is logged and the rest
        // are still disabled.
        for (String pkg : installers) {
            try {
                applicationControlManager.disableApplicationLaunch(pkg);
            } catch (ApplicationControlManagerException e) {
                logger.error("[HideInstallerAgent][hideSystemInstallerIcon] - exception", e);
            }
        }

        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - end");
    }

    private void showSystemInstallerIcon() {
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - begin");

        final List<String> installers = getInstallerAppList();

        // Mirrors the hide loop by re-enabling launch for each match. A failure on one package
        // does not stop the others.
        for (String pkg : installers) {
            try {
                applicationControlManager.enableApplicationLaunch(pkg);
            } catch (ApplicationControlManagerException e) {
                logger.error("[HideInstallerAgent][hideSystemInstallerIcon] - exception", e);
            }
        }

        logger.debug("[HideInstallerAgent][showSystemInstallerIcon] - end");
    }

    // Builds a new list on every call, so it reflects packages installed or removed since the last
    // admin change. An empty system program list gives an empty result and no launch changes.
    private List<String> getInstallerAppList() {
        final List<String> installers = new ArrayList<String>();

        // Same case-insensitive pattern as BaseUninstallInstaller, so the packages hidden here are
        // the ones that class would remove. For example, com.Honeywell.Installer matches because
        // case is ignored.
        final Pattern pattern = Pattern.compile("(?i)((.*mobicontrol)|(.*honeywell))(.*(installer).*)");
        final List<String> installedPrograms = applicationManager.getInstalledSystemPrograms();

        for (String pkg : installedPrograms) {
            final Matcher matcher = pattern.matcher(pkg);

            if (matcher.find()) {
                installers.add(pkg);
            }
        }

        return installers;
    }
}
