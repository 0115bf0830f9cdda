/*
 * Keeps the device's bookmarks in line with the configured list by pairing WebBookmarkManager with
 * WebBookmarkStorage. apply and wipe do no work themselves; each submits a task to the execution
 * pipeline. That task first removes whatever storage recorded as applied, then either adds the
 * configured set or clears the record. Rollback is the same as wipe, so it removes the applied
 * bookmarks rather than restoring earlier ones.
 */
package net.quaritor.mobicontrol.browser.bookmark;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * Processor controls the list of web bookmarks.
 */
public class WebBookmarkProcessor implements FeatureProcessor {
    private final WebBookmarkManager manager;
    private final WebBookmarkStorage storage;
    private final ExecutionPipeline executionPipeline;

    @Inject
    public WebBookmarkProcessor(final WebBookmarkManager manager,
                                final WebBookmarkStorage storage,
                                final ExecutionPipeline executionPipeline) {
        this.manager = manager;
        this.storage = storage;
        this.executionPipeline = executionPipeline;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doApply();
            }
        });
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doWipe();
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        wipe(); // just wipe all the settings
    }

    /**
     * Removing the previously applied set first makes bookmarks dropped from the configuration
     * disappear, and it lets unchanged ones be added fresh. The new applied list then replaces the
     * old record and holds only the bookmarks the policy accepted.
     */
    private void doApply() {
        manager.removeBookmarks(storage.readApplied());

        final List<WebBookmarkSettings> appliedBookmarks = manager.setBookmarks(storage.read());

        storage.storeApplied(appliedBookmarks);
    }

    /**
     * The record is cleared after removal, so a second wipe finds nothing left to remove.
     */
    private void doWipe() {
        manager.removeBookmarks(storage.readApplied());

        storage.clearApplied();
    }
}
