/*
 * Runs malware scans through the shared Shield schedule processing. It is built on
 * BaseShieldScheduleProcessor with ScanStorage as the schedule storage and the license manager
 * bound with @Antivirus. requestScan lets a caller trigger the same handleSchedule path on demand,
 * and the scan itself is started in the handleScheduleInternal override.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;

public class ScanProcessor extends BaseShieldScheduleProcessor<ScanStorage> {

    /**
     * Engine-facing manager that performs the actual scan.
     */
    private final ScanManager scanManager;

    @Inject
    public ScanProcessor (final Scheduler scheduler,
                          final ScanStorage scanStorage,
                          final ScanManager scanmanager,
                          @Antivirus final BaseLicenseActivationManager licenseActivatorManger,
                          final MessageBus messageBus,
                          final AdminContext adminContext,
                          final Context context,
                          final ExecutionPipeline executionPipeline,
                          final Logger logger) {

        // Every dependency except the scan manager goes to the base class, which owns scheduling,
        // licensing, messaging and logging.
        super(scheduler, scanStorage, licenseActivatorManger, messageBus, adminContext, context, executionPipeline, logger);

        this.scanManager = scanmanager;
    }

    /**
     * Perform scan immediately.
     */
    public void requestScan() {

        // Uses the base class logger because this class keeps no logger of its own.
        getLogger().debug("[ScanProcessor][requestScan] - begin");

        // Goes through the base class schedule handling instead of calling scanManager directly,
        // so an on-demand scan takes the same path as a scheduled one.
        handleSchedule();

        getLogger().debug("[ScanProcessor][requestScan] - end");
    }

    /**
     * Hook supplied to the base class; it starts the scan through ScanManager.
     */
    @Override
    protected void handleScheduleInternal () {
        scanManager.scan();
    }
}
