/*
 * Controls which device applications may launch from a stored application list. apply saves new
 * settings and then disables launch for each listed package, running as an admin task on the
 * execution pipeline. Rollback re-enables those packages, and wipe rolls back before clearing the
 * stored list. The settings storage is the shared state: doApply, doRollback and doWipe each
 * reread the device container's list. Separately, it adds or removes pending uninstall actions
 * keyed by package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public class GenericProgramControlProcessor extends BaseNotifiableFeatureProcessor {

    private final Logger logger;
    private final ApplicationControlManager applicationControlManager;
    private final ApplicationControlSettingsStorage settings;
    private final PendingActionManager pendingActionManager;
    private final Context context;

    @Inject
    public GenericProgramControlProcessor(@NotNull final ApplicationControlManager applicationControlManager,
                                          @NotNull final ApplicationControlSettingsStorage settings, @NotNull final Logger logger,
                                          @NotNull final AdminContext adminContext, @NotNull final PendingActionManager pendingActionManager,
                                          @NotNull final ExecutionPipeline executionPipeline,
                                          @NotNull final Context context) {
        super(adminContext, executionPipeline);
        this.logger = logger;
        this.applicationControlManager = applicationControlManager;
        this.settings = settings;
        this.pendingActionManager = pendingActionManager;
        this.context = context;
    }

    /**
     * Adds un-installation pending action for the given package name.
     */
    public void requestUninstallation(final String packageName) {
        // Rejects null or empty names before a pending action is built.
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        pendingActionManager.add(AppcontrolPendingActions.createUninstallAction(context, packageName));
    }

    /**
     * Deletes un-installation pending action for the given package name.
     */
    public void cleanupUninstallationRequest(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        // Deletes by the id derived from the package name, matching the action
        // requestUninstallation added for the same name.
        pendingActionManager.deleteById(AppcontrolPendingActions.createId(packageName));

    }

    /**
     * Returns right after submitting; the write and apply run later on the pipeline, and their
     * exceptions surface there, not to this caller.
     */
    public void apply(final KeyValueString data) {
        final ExecutionPipeline executionPipeline = getExecutionPipeline();
        Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // Settings are written first because doApply reads the list back from storage, not
                // from data.
                settings.writeSettings(data);
                doApply();
            }
        };
        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        try {
            final ApplicationList applicationList = settings.getContainerSettings(Container.forDevice());
            for (final String packageName : applicationList.getPackageNames()) {
                logger.debug("Disabling package %s", packageName);
                // The first failing package ends the loop, leaving later packages unchanged, and
                // the error is wrapped as a feature-processor failure.
                applicationControlManager.disableApplicationLaunch(packageName);
            }
        } catch (final ApplicationControlManagerException e) {
            throw new FeatureProcessorException("appcontrol", "Apply failed", e);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        // Rollback runs first because it needs the stored list to know which packages to
        // re-enable; cleaning up first would leave them disabled.
        doRollback();
        // The list is reread after rollback and handed to cleanupSettings.
        final ApplicationList applicationList = settings.getContainerSettings(Container.forDevice());
        settings.cleanupSettings(applicationList);
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        try {
            // Reads the same stored list as doApply, so rollback re-enables the packages apply
            // disabled as long as the settings did not change in between.
            final ApplicationList applicationList = settings.getContainerSettings(Container.forDevice());
            for (final String packageName : applicationList.getPackageNames()) {
                logger.debug("Enabling package %s", packageName);
                applicationControlManager.enableApplicationLaunch(packageName);
            }
        } catch (final ApplicationControlManagerException e) {
            throw new FeatureProcessorException("appcontrol", "Rollback failed", e);
        }
    }
}
