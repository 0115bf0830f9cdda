/*
 * Runs a feature's apply, wipe and rollback work through an execution pipeline instead of on the
 * caller. Each public entry point wraps the matching abstract hook in a task, pairs it with the
 * shared admin context in an AdminTask and submits it. Subclasses supply only the doApply, doWipe
 * and doRollback bodies.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.RunOnPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for feature processors which may need Admin privileges for application or wiping policy
 */

public abstract class BaseAdminFeatureProcessor implements FeatureProcessor {

    /**
     * Handed unchanged to every submitted AdminTask, so all three operations share one admin
     * context.
     */
    private final AdminContext adminContext;

    /**
     * Receives every task built by apply, wipe and rollback.
     */
    private final ExecutionPipeline executionPipeline;

    protected BaseAdminFeatureProcessor(@NotNull AdminContext adminContext, ExecutionPipeline executionPipeline) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    @Override
    @RunOnPipeline
    public void apply() throws FeatureProcessorException {
        // The hook is deferred inside the task, so apply itself returns once submit does and does
        // not call doApply directly.
        Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        };

        // The same wrap-and-submit pattern repeats in wipe and rollback; only the hook called from
        // executeInternal differs.
        executionPipeline.submit(new AdminTask(task, getAdminContext()));

    }

    @Override
    @RunOnPipeline
    public void wipe() throws FeatureProcessorException {
        Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipe();
            }
        };

        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    @Override
    @RunOnPipeline
    public void rollback() throws FeatureProcessorException {
        Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doRollback();
            }
        };

        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    /**
     * Reached only from the tasks built above, so subclasses should not call these hooks directly
     * when the pipeline is expected.
     */
    @RunOnPipeline
    protected abstract void doApply() throws FeatureProcessorException;

    @RunOnPipeline
    protected abstract void doRollback() throws FeatureProcessorException;

    @RunOnPipeline
    protected abstract void doWipe() throws FeatureProcessorException;

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    protected ExecutionPipeline getExecutionPipeline() {
        return executionPipeline;
    }
}
