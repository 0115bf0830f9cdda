/*
 * Pushes, removes and wipes application blacklists for each owned container in response to
 * message-bus events. Startup and feature apply push the blacklists, rollback removes them, and
 * agent wipe removes them and then deletes their stored settings. Active settings come from
 * ApplicationControlSettingsStorage, keeping only non-empty lists in Blacklist mode. The work is
 * then submitted as AdminTasks with the admin context on the execution pipeline. A failure for one
 * container is logged and does not stop the others.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Subscriber
public class ApplicationBlacklistProcessor implements FeatureProcessor {
    /**
     * Source of the per-container lists and target of both writes and cleanups.
     */
    private final ApplicationControlSettingsStorage settings;
    private final ContainerManager containerManager;
    private final Logger logger;
    private final AdminContext adminContext;
    private final ExecutionPipeline executionPipeline;

    @Inject
    public ApplicationBlacklistProcessor(@NotNull final ApplicationControlSettingsStorage settings,
                                         @NotNull final ContainerManager containerManager,
                                         @NotNull final Logger logger,
                                         @NotNull final AdminContext adminContext,
                                         @NotNull final ExecutionPipeline executionPipeline) {
        this.settings = settings;
        this.containerManager = containerManager;
        this.logger = logger;
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    @Override
    @Subscribe({ @To("net.quaritor.mobicontrol.service.startup"), @To(value = "net.quaritor.mobicontrol.feature", action = "apply") })
    public void apply() throws FeatureProcessorException {
        // The mapping is read on the caller's thread when the event arrives; the queued task works
        // on this snapshot.
        final Map<Container, ApplicationList> containerSettingsMapping = readActiveSettings();
        applyWithSettings(containerSettingsMapping);
    }

    /**
     * Unlike apply(), the write and the read both happen inside one queued task, so the read
     * always sees the new data. Containers whose new lists are empty or not in Blacklist mode are
     * skipped, so nothing is applied or removed for them here.
     */
    public void apply(final KeyValueString data) throws FeatureProcessorException {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                ApplicationBlacklistProcessor.this.settings.writeSettings(data);

                final Map<Container, ApplicationList> containerSettingsMapping = ApplicationBlacklistProcessor.this.readActiveSettings();
                for (final Container container : containerSettingsMapping.keySet()) {
                    ApplicationBlacklistProcessor.this.applyBlacklist(containerSettingsMapping.get(container));
                }
            }
        }, adminContext));
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback() throws FeatureProcessorException {
        final Map<Container, ApplicationList> containerSettingsMapping = readActiveSettings();
        rollbackWithSettings(containerSettingsMapping);
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        // One snapshot feeds both tasks: after cleanup has deleted the settings, a fresh read
        // would find nothing left to roll back.
        final Map<Container, ApplicationList> containerSettingsMapping = readActiveSettings();
        rollbackWithSettings(containerSettingsMapping);
        // Queued after the rollback task, so the stored lists are used to remove blacklists before
        // they are deleted.
        wipeWithSettings(containerSettingsMapping);
    }

    public void wipeForContainer(final Container container) {
        final Map<Container, ApplicationList> settings = readActiveSettings();
        // If the container has no active blacklist, get returns null and wrapIntoMap yields an
        // empty map, so both queued tasks do nothing.
        rollbackWithSettings(wrapIntoMap(settings.get(container)));
        wipeWithSettings(wrapIntoMap(settings.get(container)));
    }

    private void applyWithSettings(final Map<Container, ApplicationList> containerSettingsMapping) {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                for (Container container : containerSettingsMapping.keySet()) {
                    applyBlacklist(containerSettingsMapping.get(container));
                }
            }
        }, adminContext));
    }

    private void rollbackWithSettings(final Map<Container, ApplicationList> containerSettingsMapping) {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                for (Container container : containerSettingsMapping.keySet()) {
                    rollbackBlacklist(containerSettingsMapping.get(container));
                }
            }
        }, adminContext));
    }

    private void wipeWithSettings(final Map<Container, ApplicationList> containerSettingsMapping) {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                for (Container container : containerSettingsMapping.keySet()) {
                    // cleanupSettings deletes only when the stored mode is absent or matches the
                    // list's mode.
                    ApplicationBlacklistProcessor.this.settings.cleanupSettings(containerSettingsMapping.get(container));
                }
            }
        }, adminContext));
    }

    private void applyBlacklist(final ApplicationList applicationList) {
        try {
            // The manager implementation is looked up per container; a lookup or manager failure
            // is logged and swallowed, so the remaining containers are still handled.
            final ApplicationBlackListManager manager = containerManager.lookupContainerPolicy(applicationList.getContainer(), ApplicationBlackListManager.class);
            manager.applyBlacklist(applicationList);
            logger.info("[ApplicationControlProcessor][applyBlacklist] - blacklist applied: %s", applicationList);
        } catch (ContainerManagerException e) {
            logger.error("Failed to apply blacklist: " + applicationList, e);
        } catch (ApplicationBlacklistManagerException e) {
            logger.error("Failed to apply blacklist: " + applicationList, e);
        }
    }

    private void rollbackBlacklist(final ApplicationList applicationList) {
        try {
            final ApplicationBlackListManager manager = containerManager.lookupContainerPolicy(applicationList.getContainer(), ApplicationBlackListManager.class);
            manager.removeBlacklist(applicationList);
            logger.info("[ApplicationControlProcessor][rollbackBlacklist] - blacklist wiped: %s", applicationList);
        } catch (ContainerManagerException e) {
            logger.error("Failed to wipe blacklist: " + applicationList, e);
        } catch (ApplicationBlacklistManagerException e) {
            logger.error("Failed to wipe blacklist: " + applicationList, e);
        }
    }

    /**
     * Example: owned containers A (Blacklist mode, two packages), B (empty list) and C (another
     * mode) give a map holding only A. No owned containers give an empty map.
     */
    private Map<Container, ApplicationList> readActiveSettings() {
        final List<Container> ownedContainers = containerManager.getOwnedContainers();
        final Map<Container, ApplicationList> containerMapping = new HashMap<>();
        for (Container ownedContainer : ownedContainers) {
            final ApplicationList applicationList = settings.getContainerSettings(ownedContainer);
            if (!applicationList.isEmpty() && applicationList.isSameMode(ProgramControlMode.Blacklist)) {
                containerMapping.put(ownedContainer, applicationList);
            }
        }
        return containerMapping;
    }

    @NotNull
    private Map<Container, ApplicationList> wrapIntoMap(@Nullable final ApplicationList applicationList) {
        // The anonymous HashMap subclass fills itself in its initializer; a null list leaves it
        // empty.
        return new HashMap<Container, ApplicationList>() {{
            if (applicationList != null) {
                put(applicationList.getContainer(), applicationList);
            }
        }};
    }
}
