/*
 * Handles antivirus quarantine work for the shield: clearing, single-item lookups, and starting
 * quarantine or restore of one item, all through QuarantineManager. A clearing run in
 * handleScheduleInternal first checks the license. It then sends a restore notification for each
 * quarantined installed app and each quarantined file, clears the quarantine, and records the
 * clear date in QuarantineStorage. Restores are submitted to the ExecutionPipeline; quarantining
 * and lookups call QuarantineManager on the calling thread.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;

import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileNotifier;
import net.quaritor.mobicontrol.util.Assert;

public class QuarantineProcessor extends BaseShieldScheduleProcessor<QuarantineStorage> {

    private final QuarantineManager quarantineManager;
    private final MalwareApplicationNotifier malwareApplicationNotifier;
    private final MalwareFileNotifier malwareFileNotifier;

    @Inject
    public QuarantineProcessor(Scheduler scheduler,
                               QuarantineStorage scheduleStorage,
                               @Antivirus BaseLicenseActivationManager licenseActivatorManger,
                               MessageBus messageBus,
                               AdminContext adminContext,
                               Context context,
                               Logger logger,
                               QuarantineManager quarantineManager,
                               MalwareApplicationNotifier malwareApplicationNotifier,
                               ExecutionPipeline executionPipeline,
                               MalwareFileNotifier malwareFileNotifier) {
        super(scheduler, scheduleStorage, licenseActivatorManger, messageBus, adminContext, context, executionPipeline, logger);
        this.quarantineManager = quarantineManager;
        this.malwareApplicationNotifier = malwareApplicationNotifier;
        this.malwareFileNotifier = malwareFileNotifier;
    }

    public void requestQuarantineClearing() {
        getLogger().debug("[QuarantineProcessor][requestQuarantineClearing] - begin");
        // Goes through the inherited schedule entry point rather than calling processQuarantine
        // directly.
        handleSchedule();
        getLogger().debug("[QuarantineProcessor][requestQuarantineClearing] - end");
    }

    //NOTE: the quarantine is fully refreshed on each lookup, which may impact performance.

    public QuarantineItem findApplication(String applicationPackage) {
        // A null or empty package is rejected before any scan; a package that is not quarantined
        // yields null.
        Assert.hasLength(applicationPackage, "applicationPackage parameter can't be null or empty.");
        return quarantineManager.findApplication(applicationPackage);
    }

    public void startRestore(final QuarantineItem quarantineItem, final RestoreDelegate restoreDelegate) {
        // Submits the restore as a pipeline task rather than calling QuarantineManager on this
        // thread.
        getExecutionPipeline().submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                quarantineManager.startRestore(quarantineItem, restoreDelegate);
            }
        });
    }

    @Override
    protected void handleScheduleInternal() {
        // Without an available license, nothing is notified or cleared and the last clear date
        // keeps its old value.
        if (getLicenseActivatorManger().isLicenseAvailable()) {
            processQuarantine();
        }
    }

    private void processQuarantine() {
        // Both lists are read before clear() is called, so each notified item was in the
        // quarantine when the run began.
        processQuarantineApplications();
        processQuarantineFiles();
        quarantineManager.clear();
        // The date is recorded only after clear() returns; an exception from the manager skips
        // this line.
        getScheduleStorage().updateLastQuarantineClearDate(new Date());
    }

    private void processQuarantineApplications() {
        List<QuarantineItem> applications = quarantineManager.findApplications();
        for(QuarantineItem application : applications) {
            // Sends one notification per installed app; an empty quarantine sends none.
            malwareApplicationNotifier.sendRestoreNotification(application);
        }
    }

    private void processQuarantineFiles() {
        List<QuarantineItem> applications = quarantineManager.findFiles();
        for(QuarantineItem application : applications) {
            malwareFileNotifier.sendRestoreNotification(application);
        }
    }

    public void startQuarantine(MalwareFoundItem malwareFoundItem, QuarantineDelegate quarantineDelegate) {
        // Unlike startRestore, this calls the engine directly on the caller's thread.
        quarantineManager.startQuarantine(malwareFoundItem, quarantineDelegate);
    }

    public QuarantineItem findFile(String filePath) {
        // A null or empty path is rejected. The match is on the file's original path, and no match
        // yields null.
        Assert.hasLength(filePath, "originalFilePath parameter can't be null or empty.");
        return quarantineManager.findFile(filePath);
    }

}
