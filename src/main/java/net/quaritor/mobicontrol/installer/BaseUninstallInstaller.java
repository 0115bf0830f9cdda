/*
 * Removes installer packages from the device when a subscribed message arrives. receive ignores
 * the message content and asks the subclass hook isReadyInstallerToUninstall. When the hook
 * returns true, receive submits a pipeline task that calls uninstallInstaller. That method lists
 * installed programs once, matches each name against the installer pattern and uninstalls every
 * match. Subclasses supply only the readiness check and, through their @Subscribe annotations, the
 * destinations that trigger a pass.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/*
    File Description:
        BaseUninstallInstaller.
 */
public abstract class BaseUninstallInstaller implements MessageListener {
    private final ApplicationService applicationService;
    private final ApplicationInstallationService applicationInstallationService;
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;

    @Inject
    public BaseUninstallInstaller(@NotNull ApplicationService applicationService,
                                  @NotNull ApplicationInstallationService applicationInstallationService,
                                  @NotNull ExecutionPipeline executionPipeline,
                                  @NotNull Logger logger) {
        this.applicationService = applicationService;
        this.applicationInstallationService = applicationInstallationService;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void receive(Message message) {
        logger.debug("[BaseUninstallInstaller][receive] - begin - message: %s", message.toString());
        if (isReadyInstallerToUninstall()) {
            logger.debug("[BaseUninstallInstaller][receive]$[run] - begin");

            // The scan does not run inside receive; it is wrapped in a task and handed to the
            // pipeline, so the pipeline decides when it runs.
            executionPipeline.submit(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() throws Throwable {
                    uninstallInstaller();
                }
            });

            logger.debug("[BaseUninstallInstaller][receive]$[run] - end");
        }
        else {
            logger.debug("[BaseUninstallInstaller][receive]$[run] - device is not admin so it can not remove installer");
        }

        logger.debug("[BaseUninstallInstaller][receive] - end");
    }

    /**
     * Guard checked on every message. When it returns false nothing is submitted and the message
     * is only logged.
     */
    protected abstract boolean isReadyInstallerToUninstall();

    /**
     * Synchronized on the instance so two submitted passes on the same object cannot interleave
     * their list-and-uninstall steps.
     */
    private synchronized void uninstallInstaller() {
        logger.debug("[BaseUninstallInstaller][uninstallInstaller] - begin");

        try {
            // Case-insensitive. It matches a name containing "mobicontrol" or "honeywell" with
            // "installer" somewhere after it, e.g. "net.quaritor.mobicontrol.installer".
            // "installer.mobicontrol" does not match because of that order.
            final Pattern pattern = Pattern.compile("(?i)((.*mobicontrol)|(.*honeywell))(.*(installer).*)");
            List<String> installedPrograms = applicationService.getInstalledPrograms();

            for (String pkg : installedPrograms) {
                Matcher matcher = pattern.matcher(pkg);
                if (matcher.find()) {
                    logger.info("[BaseUninstallInstaller] Removing agent installer {pkg=%s} ..", pkg);
                    applicationInstallationService.uninstallApplication(pkg);
                }
            }
        }
        catch (ApplicationServiceException e) {
            // An ApplicationServiceException from the listing or from any uninstall ends the whole
            // pass here. Packages after the failing one wait for the next triggering message.
            logger.error("[BaseUninstallInstaller][uninstallInstaller] - error!", e);
        }

        logger.debug("[BaseUninstallInstaller][uninstallInstaller] - end");
    }
}
