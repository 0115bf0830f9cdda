/*
 * Turns stored per-container browser settings into tasks on the execution pipeline. For each
 * container that ContainerManager reports as owned, apply reads that container's settings from
 * BrowserPolicyStorage; wipe skips storage. Both pick Device or Container scope and submit a task
 * that calls the manager bound for that scope. The work happens when the pipeline runs the tasks,
 * not inside these methods, and rollback behaves the same as wipe.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.FeatureScope;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

public class BrowserPolicyProcessor implements FeatureProcessor {

	/**
	 * Filled by the MapBinder in the feature modules and keyed by scope, so one manager serves
	 * every container of that scope.
	 */
	private final Map<FeatureScope, BrowserPolicyManager> policyManagers;
	private final BrowserPolicyStorage storage;
	private final ContainerManager containerManager;
	private final ExecutionPipeline executionPipeline;
	private final Logger logger;

	@Inject
	public BrowserPolicyProcessor(@NotNull Map<FeatureScope, BrowserPolicyManager> policyManagers,
			@NotNull BrowserPolicyStorage storage,
			@NotNull ContainerManager containerManager,
			@NotNull ExecutionPipeline executionPipeline, @NotNull Logger logger) {
		this.policyManagers = policyManagers;
		this.storage = storage;
		this.containerManager = containerManager;
		this.executionPipeline = executionPipeline;
		this.logger = logger;
	}

	@Override
    public void apply() throws FeatureProcessorException {
		// An empty container list submits no tasks.
		List<Container> containers = containerManager.getOwnedContainers();
		for (final Container container : containers) {
			// Settings are read now, on the caller's thread, and captured by the task, so later
			// storage changes don't reach a task that is already submitted.
			final BrowserSettings settings = storage.readSettings(container.getId());
			// A device container maps to FeatureScope.Device, and every other container maps to
			// FeatureScope.Container.
			FeatureScope scope = container.isDevice() ? FeatureScope.Device : FeatureScope.Container;

			applyInPipeline(scope, container, settings);
		}
	}

	@Override
    public void wipe() throws FeatureProcessorException {
		List<Container> containers = containerManager.getOwnedContainers();
		for (final Container container : containers) {
			FeatureScope scope = container.isDevice() ? FeatureScope.Device : FeatureScope.Container;
			wipeInPipeline(scope, container);
		}
	}

	@Override
    public void rollback() throws FeatureProcessorException {
		wipe();
	}

	private void applyInPipeline(final FeatureScope scope, final Container container, final BrowserSettings settings) {
		logger.debug("[CombinedBrowserPolicyProcessor][applyInPipeline] Applying settings %s for container %s in scope %s", settings, container, scope);
		executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
			@Override
			protected void executeInternal() throws FeatureProcessorException {
				// The manager is looked up when the task executes, not when it is submitted.
				policyManagers.get(scope).apply(container, settings);
			}
		});
	}

	private void wipeInPipeline(final FeatureScope scope, final Container container) {
		logger.debug("[CombinedBrowserPolicyProcessor][wipeInPipeline] Wiping for container %s in scope %s", container, scope);
		executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
			@Override
			protected void executeInternal() throws FeatureProcessorException {
				policyManagers.get(scope).wipe(container);
			}
		});
	}
}
