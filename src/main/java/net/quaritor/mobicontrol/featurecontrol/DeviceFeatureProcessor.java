/*
 * Drives the device feature policies of every container the container manager owns. On apply it
 * first scans every key in the "DeviceFeature" settings section and sends a FEATURE_NOT_SUPPORTED
 * message for each key that is set true but claimed by no container's features, and then applies
 * each container's features. Rollback and wipe run each feature's rollback across the same
 * containers, and wipe then deletes the whole settings section. The handlers catch failures of
 * single features so the loop goes on, while a container lookup failure aborts with a
 * FeatureProcessorException.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

/**
 * Applies and rolls back the device feature policies of all owned containers
 * and reports enabled features that no container supports.
 */
public class DeviceFeatureProcessor extends BaseNotifiableFeatureProcessor {

    /**
     * Passed as the first argument of every FeatureProcessorException thrown here; its text equals
     * the section name, but it plays a different role.
     */
    private static final String DEVICE_FEATURE = "DeviceFeature";
    /**
     * Must equal BooleanBaseFeature's section name so that the keys scanned and deleted here are
     * the ones those features read.
     */
    private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    private final ContainerManager containerManager;
    private final MessageBus messageBus;
    private final Logger logger;
    private final SettingsStorage settingsStorage;

    @Inject
    public DeviceFeatureProcessor(
            final @NotNull ContainerManager containerManager,
            final @NotNull Logger logger,
            final @NotNull AdminContext adminContext,
            final @NotNull ExecutionPipeline executionPipeline,
            final @NotNull SettingsStorage settingsStorage,
            final @NotNull MessageBus messageBus) {
        super(adminContext, executionPipeline);
        this.containerManager = containerManager;
        this.messageBus = messageBus;
        this.logger = logger;
        this.settingsStorage = settingsStorage;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        logger.debug("[DeviceFeatureProcessor][doApply] - begin");

        // Reporting comes first, and if it throws on a container lookup, no feature is applied.
        reportUnsupportedFeatures();
        applyDeviceFeatures();

        logger.debug("[DeviceFeatureProcessor][doApply] - end");
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        doWipeOrRollback();
        // Removes the stored desired states only after the rollback loop succeeds, so the next
        // apply sees every key as absent, which boolean features read as false.
        settingsStorage.deleteSection(DEVICE_FEATURE_SECTION);
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        doWipeOrRollback();
    }

    private void reportUnsupportedFeatures() throws FeatureProcessorException {
        DeviceFeaturePolicyCollection allSupportedFeatures = findAllSupportedFeatures();

        SettingsStorageSection deviceFeatureSection = settingsStorage.getSection(DEVICE_FEATURE_SECTION);
        for (String key : deviceFeatureSection.keySet()) {
            // An absent value counts as false, so missing or disabled keys are never reported.
            boolean enabled = deviceFeatureSection.get(key).getBoolean().or(false);
            // Example: if key "A" is true and no feature in any owned container lists "A", a
            // warning is logged and "A" is sent; if "A" is false, nothing is sent.
            boolean supported = allSupportedFeatures.isFeatureSupported(key);

            if (enabled && !supported) {
                logger.warn("[DeviceFeatureProcessor][reportUnsupportedFeatures] - feature %s is not supported.", key);
                sendMessageToDs(key);
            }
        }
    }

    private void applyDeviceFeatures() throws FeatureProcessorException {
        try {
            // Features are applied container by container, so a feature present in several
            // containers' collections is applied once per container.
            for (Container container : containerManager.getOwnedContainers()) {
                DeviceFeaturePolicyCollection deviceFeaturePolicy = containerManager.lookupContainerPolicy(container, DeviceFeaturePolicyCollection.class);
                deviceFeaturePolicy.apply(applyHandler());
            }
        } catch (ContainerManagerException e) {
            // A lookup failure stops the loop: later containers are not applied, while features
            // already applied stay applied.
            throw new FeatureProcessorException(DEVICE_FEATURE, e);
        }

    }

    /**
     * Shared by rollback and wipe; it calls only each feature's rollback, which for boolean
     * features undoes only states that differ from false.
     */
    private void doWipeOrRollback() throws FeatureProcessorException {
        logger.debug("[DeviceFeatureProcessor][doWipeOrRollback] - begin");

        try {
            for (Container container : containerManager.getOwnedContainers()) {
                DeviceFeaturePolicyCollection deviceFeaturePolicy = containerManager.lookupContainerPolicy(container, DeviceFeaturePolicyCollection.class);
                deviceFeaturePolicy.apply(rollbackHandler());
            }
        } catch (ContainerManagerException e) {
            throw new FeatureProcessorException(DEVICE_FEATURE, e);
        }

        logger.debug("[DeviceFeatureProcessor][doWipeOrRollback] - end");
    }

    private DeviceFeaturePolicyCollection findAllSupportedFeatures() throws FeatureProcessorException {
        try {
            // Starts empty, so with no owned containers every key set true is reported as
            // unsupported.
            DeviceFeaturePolicyCollection deviceFeaturePolicy = DeviceFeaturePolicyCollection.empty();
            for (Container container : containerManager.getOwnedContainers()) {
                // merge returns a new collection each time, which is why the result is reassigned.
                deviceFeaturePolicy = deviceFeaturePolicy.merge(containerManager.lookupContainerPolicy(container, DeviceFeaturePolicyCollection.class));
            }
            return deviceFeaturePolicy;
        } catch (ContainerManagerException e) {
            throw new FeatureProcessorException(DEVICE_FEATURE, e);
        }

    }

    private void sendMessageToDs(final String message) {
        // Sent asynchronously, so reporting does not wait for delivery.
        messageBus.sendMessageAsync(DsMessage.make(message, McEvent.FEATURE_NOT_SUPPORTED));
    }

    private F<Void, DeviceFeature> applyHandler() {
        return new F<Void, DeviceFeature>() {
            @Override
            public Void f(final DeviceFeature input) {
                try {
                    logger.debug("[DeviceFeatureProcessor][applyHandler] - applying - %s", input.getKeys());
                    input.apply();
                    logger.debug("[DeviceFeatureProcessor][applyHandler] - applying - %s - done", input.getKeys());
                } catch (DeviceFeatureException e) {
                    // do not propagate the exception, so the remaining features are still processed
                    sendMessageToDs(Joiner.on(",").join(input.getKeys()));
                } catch (Throwable e) {
                    // Any other throwable, including errors, is only logged and not sent as a
                    // message, and the loop continues with the next feature.
                    logger.error("[DeviceFeatureProcessor][applyHandler] - applying - %s - error: %s", input.getKeys(), e);
                }
                // Returns null because the handler is used only for its side effects.
                return null;
            }
        };
    }

    private F<Void, DeviceFeature> rollbackHandler() {
        return new F<Void, DeviceFeature>() {
            @Override
            public Void f(final DeviceFeature input) {
                try {
                    logger.debug("[DeviceFeatureProcessor][rollbackHandler] - rolling back - %s", input.getKeys());
                    input.rollback();
                    logger.debug("[DeviceFeatureProcessor][rollbackHandler] - rolling back - %s - done", input.getKeys());
                } catch (DeviceFeatureException e) {
                    // do not propagate the exception, so the remaining features are still processed
                    sendMessageToDs(Joiner.on(",").join(input.getKeys()));
                } catch (RuntimeException e) {
                    // Unlike applyHandler, this catches only RuntimeException, so an Error escapes
                    // and stops the rollback of the remaining features.
                    logger.error("[DeviceFeatureProcessor][rollbackHandler] - rolling back - %s - error: %s", input.getKeys(), e);
                }

                return null;
            }
        };
    }
}
