/*
 * Applies and schedules antivirus definition updates on top of the shared shield schedule
 * processor, leaving the download itself to DefinitionManager. Both doApply and
 * handleScheduleInternal end in DefinitionManager.update, which only queues the work on an
 * executor. Apply also requires an available antivirus license and activates it before the update
 * is queued. requestDefinitionsUpdate enters through the inherited handleSchedule;
 * handleScheduleInternal is this class's hook that triggers the update.
 */
package net.quaritor.mobicontrol.shield.definition;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;

public class DefinitionProcessor extends BaseShieldScheduleProcessor<DefinitionStorage> {

    private final DefinitionManager definitionManager;

    @Inject
    public DefinitionProcessor(Scheduler scheduler,
                               DefinitionStorage definitionStorage,
                               @Antivirus BaseLicenseActivationManager antivirusLicenseActivatorManger,
                               MessageBus messageBus,
                               AdminContext adminContext,
                               Context context,
                               Logger logger,
                               DefinitionManager definitionManager,
                               ExecutionPipeline executionPipeline) {
        super(scheduler, definitionStorage, antivirusLicenseActivatorManger, messageBus, adminContext, context, executionPipeline, logger);
        this.definitionManager = definitionManager;
    }

    public void requestDefinitionsUpdate() {
        getLogger().debug("[DefinitionProcessor][requestDefinitionsUpdate] - begin");
        // Uses the inherited schedule entry point rather than calling DefinitionManager directly.
        handleSchedule();
        getLogger().debug("[DefinitionProcessor][requestDefinitionsUpdate] - end");
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        // The base apply runs first, before the license check below.
        super.doApply();
        getLogger().debug("[DefinitionProcessor][doApply] - begin");
        if (getLicenseActivatorManger().isLicenseAvailable()) {
            try {
                getLogger().debug("[DefinitionProcessor][doApply] - license is active - force updating");
                // Activation happens before the update is queued. If it throws, no update is
                // requested and the error surfaces as a FeatureProcessorException tagged
                // AntivirusProtection.
                getLicenseActivatorManger().activateLicenseIfNeeded();
                // Only queues the download. DefinitionManager logs its own failures rather than
                // throwing them back here.
                definitionManager.update();
            } catch (LicenseActivationException e) {
                throw new FeatureProcessorException("AntivirusProtection", e);
            }
        } else {
            // Without a license the apply still completes; only this warning is logged.
            getLogger().warn("[DefinitionProcessor][doApply] Antivirus license is not exist!!");
        }

        getLogger().debug("[DefinitionProcessor][doApply] - end");
    }

    @Override
    protected void handleScheduleInternal() {
        // Unlike doApply, this path makes no license check before updating.
        definitionManager.update();
    }

    public String getDefinitionsVersion() {
        return definitionManager.getDefinitionsVersion();
    }

}
