/*
 * Drives the antivirus feature from admin-processor events and message-bus messages. doApply runs
 * only when storage says antivirus is enabled: it activates the license if needed and pushes the
 * stored config through AntivirusManager, turning a license failure into a
 * FeatureProcessorException. doWipe applies an empty config when a license exists, then removes
 * pending actions and clears the stored config and license state whether or not that step ran. On
 * service start-up, a task on the execution pipeline activates the license and starts
 * ActiveProtectionService without reapplying the stored config.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obdator.engine.ActiveProtectionService;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

@Subscriber
public class AntivirusProcessor extends BaseAdminFeatureProcessor {

    private final AntivirusConfigStorage antivirusConfigStorage;
    private final AntivirusManager antivirusManager;
    private final AntivirusNotificationManager notificationManager;
    private final Logger logger;
    private final Context context;
    private final BaseLicenseActivationManager licenseActivatorManger;

    @Inject
    public AntivirusProcessor(AntivirusConfigStorage antivirusConfigStorage,
                              AntivirusManager antivirusManager,
                              AntivirusNotificationManager notificationManager,
                              AdminContext adminContext,
                              Logger logger,
                              Context context,
                              @Antivirus BaseLicenseActivationManager licenseActivatorManger,
                              ExecutionPipeline executionPipeline) {
        super(adminContext, executionPipeline);
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.antivirusManager = antivirusManager;
        this.notificationManager = notificationManager;
        this.logger = logger;
        this.context = context;
        this.licenseActivatorManger = licenseActivatorManger;
    }

    /**
     * Only adds the message-bus subscription; the work itself is done by the base class wipe.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureProcessorException {
        super.wipe();
    }

    /**
     * Activates the license and starts the {@link ActiveProtectionService} at service start-up.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.service.startup"))
    public void activateAntivirusOnServiceStart() {
        // Runs on the execution pipeline rather than on the thread delivering the message; license
        // failures are caught inside the task, so none escape it.
        getExecutionPipeline().submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                activateLicenseAndStartProtectionService();
            }
        });
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        try {
            // When antivirus is disabled nothing is applied or stopped, so the engine keeps
            // whatever state the last apply left.
            boolean enabled = antivirusConfigStorage.isAntivirusEnabled();
            logger.debug("[AntivirusProcessor][doApply] - enabled? %s", enabled);
            if (enabled) {
                logger.debug("[AntivirusProcessor][doApply] - starting active protection service");
                // Activation comes before reading and applying the config; if it throws, neither
                // step runs.
                licenseActivatorManger.activateLicenseIfNeeded();
                AntivirusConfig antivirusConfig = antivirusConfigStorage.get();
                antivirusManager.apply(antivirusConfig);
                logger.debug("[AntivirusProcessor][doApply] - starting active protection service - done");
            }
        } catch (LicenseActivationException e) {
            // Wraps the activation failure with the feature name so callers see it as a processor
            // failure.
            throw new FeatureProcessorException("AntivirusProtection", e);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        logger.debug("[AntivirusProcessor][doWipe] Start wiping");
        // an empty config is applied only when a license is present.
        if (licenseActivatorManger.isLicenseAvailable()) {
            try {
                // If activation throws, the error is logged, the empty config is skipped, and
                // wiping continues with the cleanup below.
                licenseActivatorManger.activateLicenseIfNeeded();
                antivirusManager.apply(AntivirusConfig.empty());
            } catch (LicenseActivationException e) {
                logger.error("[AntivirusProcessor][doWipe] Error in license activation");
            }
            logger.debug("[AntivirusProcessor][doWipe] Wiping Done");
        } else {
            logger.debug("[AntivirusProcessor][doWipe] license is not present");
        }
        // Runs whether or not a license was present and whether or not activation succeeded.
        notificationManager.removeAllNotifications();
        antivirusConfigStorage.clean();
        // License state is cleared last, after it has been used above to decide whether to reset
        // the engine.
        licenseActivatorManger.clean();
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // not doing anything from here.
    }

    private void activateLicenseAndStartProtectionService() {
        logger.debug("[AntivirusProcessor][activateLicenseAndStartProtectionService] Starting active protection service");
        try {
            // On failure only a debug line is written and the protection service is not started.
            licenseActivatorManger.activateLicenseIfNeeded();
            Intent intent = new Intent(context, ActiveProtectionService.class);
            context.startService(intent);
            logger.debug("[AntivirusProcessor][activateLicenseAndStartProtectionService] Starting active protection service - done");
        } catch (LicenseActivationException e) {
            logger.debug("[AntivirusProcessor][activateLicenseAndStartProtectionService] Error in license activation");
        }
    }
}
