/*
 * Turns message-bus events into admin tasks on the execution pipeline that apply, remove or clean
 * up an application whitelist. The events are service startup, feature apply and rollback, agent
 * wipe and package installed. Every path first calls readActiveSettings, which reads the device
 * container's settings and yields a list only when it is non-empty and in Whitelist mode. When
 * nothing is yielded, each task does nothing. The pipeline tasks share the settings storage and
 * the whitelist manager. apply(data) is the only path that writes settings, and wipe is the only
 * path that cleans them up.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class ApplicationWhitelistProcessor implements FeatureProcessor {

	private final BaseApplicationWhitelistManager whitelistManager;

	private final Logger logger;
	/**
	 * Read on every event through readActiveSettings, written by apply(data) and cleaned by
	 * wipeWithSettings, so it is the single source of whether a whitelist is active.
	 */
	private final ApplicationControlSettingsStorage settings;
	private final AdminContext adminContext;
	private final ExecutionPipeline executionPipeline;

	@Inject
	public ApplicationWhitelistProcessor(@NotNull final ApplicationControlSettingsStorage settings,
			@NotNull final BaseApplicationWhitelistManager whitelistManager,
			@NotNull final Logger logger,
			@NotNull final AdminContext adminContext,
			@NotNull final ExecutionPipeline executionPipeline) {
		this.whitelistManager = whitelistManager;
		this.logger = logger;
		this.settings = settings;
		this.adminContext = adminContext;
		this.executionPipeline = executionPipeline;
	}

	@Subscribe({
		@To("net.quaritor.mobicontrol.service.startup"),
		@To(action = "apply", value = "net.quaritor.mobicontrol.feature")
	})
	@Override
	public void apply() throws FeatureProcessorException {
		// The settings are read here on the caller's thread, and the task captures that snapshot,
		// so a write that lands before the task runs is not seen by it.
		applyWithSettings(readActiveSettings());
	}

	public void apply(final KeyValueString data) throws FeatureProcessorException {
		executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() throws MobiControlException {
				// Writing comes first so that the read below sees the new data. If the new data is
				// empty or in another mode, applyWhitelist is skipped, and an existing whitelist
				// is not removed on this path.
				settings.writeSettings(data);

				final Optional<ApplicationList> applicationListOptional = readActiveSettings();
				//apply whitelist only when in Whitelist mode
				if (applicationListOptional.isPresent()) {
					whitelistManager.applyWhitelist(applicationListOptional.get());
				}
			}
		}, adminContext));

	}

	@Subscribe(@To(action = "rollback", value =  "net.quaritor.mobicontrol.feature"))
	@Override
	public void rollback() throws FeatureProcessorException {
		rollbackWithSettings(readActiveSettings());
	}

	@Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
	@Override
	public void wipe() throws FeatureProcessorException {
		// One snapshot is shared by both submitted tasks, so the cleanup targets the same list
		// that the rollback saw, and the rollback task is submitted first.
		final Optional<ApplicationList> applicationListOptional = readActiveSettings();
		rollbackWithSettings(applicationListOptional);
		wipeWithSettings(applicationListOptional);
	}

	@Subscribe(@To(action = "", value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
	public void refreshWhitelist(final Message msg) throws FeatureProcessorException {
		logger.debug("[%s][refreshWhitelist] - begin", getClass().getName());
		executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() throws MobiControlException {
				// The package name comes from the "package" key of the message's extra data, and
				// it is read only when the task runs.
				final String packageName = msg.getExtraData().getString("package");
				refreshWhitelistForPackage(packageName);
			}
		}, adminContext));
		logger.debug("[%s][refreshWhitelist] - end", getClass().getName());
	}

	private void applyWithSettings(final Optional<ApplicationList> applicationListOptional) {
		executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() throws MobiControlException {
				if (applicationListOptional.isPresent()) {
					whitelistManager.applyWhitelist(applicationListOptional.get());
				}
			}
		}, adminContext));
	}

	private void rollbackWithSettings(final Optional<ApplicationList> applicationListOptional) {
		executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() throws MobiControlException {
				if (applicationListOptional.isPresent()) {
					whitelistManager.removeWhitelist();
				}
			}
		}, adminContext));
	}

	private void wipeWithSettings(final Optional<ApplicationList> applicationListOptional) {
		executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() throws MobiControlException {
				if (applicationListOptional.isPresent()) {
					settings.cleanupSettings(applicationListOptional.get());
				}
			}
		}, adminContext));
	}

	private void refreshWhitelistForPackage(final String packageName) throws ApplicationWhitelistManagerException {
		final Optional<ApplicationList> applicationListOptional = readActiveSettings();
		// Only a package missing from an active whitelist gets blocked. A listed package, or a
		// device not in Whitelist mode, leaves the new app alone.
		if (applicationListOptional.isPresent() && !applicationListOptional.get().containsPackageName(packageName)) {
			whitelistManager.blockNewlyAddedNotWhitelistedApplications(packageName);
		}
	}

	private Optional<ApplicationList> readActiveSettings() {
		final ApplicationList applicationList = settings.getContainerSettings(Container.forDevice());
		// Both conditions must hold. A non-empty list in another mode still yields absent, and so
		// does an empty list in Whitelist mode.
		return !applicationList.isEmpty() && applicationList.isSameMode(ProgramControlMode.Whitelist)
				? Optional.of(applicationList) : Optional.<ApplicationList>absent();
	}

}
