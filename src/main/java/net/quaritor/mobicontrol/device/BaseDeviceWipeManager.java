/*
 * Template for device wipes. wipeDevice and wipeDeviceAndExternalStorage only queue the work: each
 * wraps a task in an AdminTask with the admin context and submits it to the execution pipeline.
 * When the pipeline runs the task, doWipeDevice journals the wipe and calls one of two abstract
 * hooks that subclasses implement. canWipeExternalStorage gives subclasses a shared test for
 * whether removable storage may be cleared.
 */
package net.quaritor.mobicontrol.device;

import android.content.Context;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

public abstract class BaseDeviceWipeManager implements DeviceWipeManager {

    /**
     * The generic subclass also passes these values as the flags argument of
     * DevicePolicyManager.wipeData, so their numeric values matter.
     */
    protected static final int WIPE_TYPE_INTERNAL_ONLY = 0;
    protected static final int WIPE_TYPE_INTERNAL_EXTERNAL = 1;

    private final AdminContext adminContext;
    private final ExecutionPipeline executionPipeline;
    private final Context context;
    private final SdCardManager sdCardManager;
    private final EventJournal journal;
    private final Logger logger;
    private final int androidPlatform;

    public BaseDeviceWipeManager(
            @NotNull final Context context,
            @NotNull final SdCardManager sdCardManager,
            final int androidPlatform,
            @NotNull final EventJournal journal,
            @NotNull final AdminContext adminContext,
            @NotNull final ExecutionPipeline executionPipeline,
            @NotNull final Logger logger) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.journal = journal;
        this.logger = logger;
        this.androidPlatform = androidPlatform;
    }

    @Override
    public void wipeDevice() {
        // The wipe runs later on the pipeline; this method returns as soon as the task is
        // submitted.
        Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipeDevice(WIPE_TYPE_INTERNAL_ONLY);
            }
        };
        executionPipeline.submit(new AdminTask(task, adminContext));
    }

    @Override
    public void wipeDeviceAndExternalStorage() {
        Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipeDevice(WIPE_TYPE_INTERNAL_EXTERNAL);
            }
        };
        executionPipeline.submit(new AdminTask(task, adminContext));
    }

    @VisibleForTesting
    void doWipeDevice(int wipeType) {
        logWipeEvent();
        // Any value other than WIPE_TYPE_INTERNAL_ONLY selects the internal-and-external path.
        if (wipeType == WIPE_TYPE_INTERNAL_ONLY) {
            doWipeInternalStorage();
        } else {
            doWipeInternalAndExternalStorage();
        }
    }

    private void logWipeEvent() {
        journal.infoEvent(context.getString(R.string.str_eventlog_action_wipe));
    }

    protected boolean canWipeExternalStorage() {
        boolean canWipe = false;
        try  {
            // The platform must be above FROYO's level of 8. Because && short-circuits, a level of
            // 8 or lower returns false without querying the SD card manager. An SdCardException
            // leaves the result false, so a failed check counts as "can't wipe".
            canWipe = androidPlatform > AndroidPlatform.FROYO.getVersion() && getSdCardManager().hasRemovableStorage();
        } catch (SdCardException e) {
            //do nothing
        }
        return canWipe;
    }

    protected abstract void doWipeInternalStorage();

    protected abstract void doWipeInternalAndExternalStorage();

    protected SdCardManager getSdCardManager() {
        return sdCardManager;
    }

    protected Logger getLogger() {
       return logger;
    }

    protected Context getContext() {
        return context;
    }
}
