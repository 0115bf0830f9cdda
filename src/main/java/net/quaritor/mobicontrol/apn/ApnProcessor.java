package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Applies stored APN configuration and removes created APNs on agent wipe. It keeps a mapping from
 * each created APN id to the GUID of the configuration that produced it.
 */
@Subscriber
public class ApnProcessor implements FeatureProcessor {
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;
    private final ApnSettingsManager apnManager;
    private final ApnSettingsStorage storage;

    @Inject
    public ApnProcessor(final ApnSettingsManager apnManager, final ApnSettingsStorage storage,
                        final ExecutionPipeline executionPipeline, final Logger logger) {
        Assert.notNull(storage, "storage parameter can't be null.");
        Assert.notNull(apnManager, "apnManager parameter can't be null");
        this.apnManager = apnManager;
        this.storage = storage;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // apply only submits a task; doApply runs inside it on the execution pipeline.
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doApply();
            }
        });
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doWipe();
            }
        });
    }

    @Override
    public void rollback() {
        //not supported
    }

    /**
     * Processor is considered to be idempotent. So when new configuration received data is verified against existing APNs
     * <ol>
     * <li>APNs that exist in system and are mapped to mdmID but are not present in new configuration are deleted from phone.
     * <li>APNs that are already created in system are not modified ({@link #doNotUpdateAlreadyExisting}).
     * <li>New APNs that are not yet created in system are created
     * </ol>
     *
     * @throws FeatureProcessorException if settings fail validation or cannot be applied
     */
    private void doApply() throws FeatureProcessorException {
        final List<ApnSettings> allNewApns = storage.getAllApns();

        //it should have previous applied configuration which is set in #applyApnSettings
        final List<KeyValueString.Pair> agentMappedApns = storage.getMappings();

        // The removals below also drop entries from this local list, so the next step only sees
        // mappings whose APNs still exist on the device.
        final Iterator<KeyValueString.Pair> iterator = agentMappedApns.iterator();
        // drop mappings whose APNs no longer exist on the device
        removeMappingForNotExistingMdmAccounts(iterator);
        // remove APNs which are configured before but not present in received configuration or GUID is modified
        removeNotPresentInNewConfigApn(allNewApns, agentMappedApns);
        // do not create already existing APNs
        // remove Already-Existing APNs from New config received
        doNotUpdateAlreadyExisting(allNewApns);

        validateAndApplySettings(allNewApns);
    }

    private void doWipe() {
        // Walks slots 0 to count-1. clearSection only deletes the APN section, so the mappings
        // section is left in place.
        final int count = storage.size();

        for (int i = 0; i < count; i++) {
            final int id = storage.getId(i);

            // only remove APN if we have an id
            if (id > 0) {
                apnManager.deleteApn(id);
            }
        }

        storage.clearSection();
    }

    private void removeMappingForNotExistingMdmAccounts(Iterator<KeyValueString.Pair> iterator) {
        while (iterator.hasNext()) {
            final KeyValueString.Pair pair = iterator.next();
            // Mapping keys are APN ids written in decimal by addMapping.
            final Long mdmId = Long.valueOf(pair.getKey());
            if (!apnManager.isApnConfigured(mdmId)) {
                iterator.remove();
                storage.removeMapping(mdmId);
            }
        }
    }

    private void removeNotPresentInNewConfigApn(List<ApnSettings> allNewApns, List<KeyValueString.Pair> agentConfiguredAPNs) {
        final Iterator<KeyValueString.Pair> iterator = agentConfiguredAPNs.iterator();
        while (iterator.hasNext()) {
            final KeyValueString.Pair pair = iterator.next();
            boolean shouldDeleteOldMapped = true;
            final String appliedGuid = pair.getValue();
            for (final ApnSettings received : allNewApns) {
                // A mapping whose stored GUID is null never matches, so it is always deleted.
                if (appliedGuid != null && appliedGuid.equals(received.getGuid())) {
                    shouldDeleteOldMapped = false;
                    break;
                }
            }
            if (shouldDeleteOldMapped) {
                final Long id = Long.valueOf(pair.getKey());
                apnManager.deleteApn(id);
                storage.removeMapping(id);
            }
        }

    }

    private void doNotUpdateAlreadyExisting(List<ApnSettings> allApns) {
        final Iterator<ApnSettings> iterator = allApns.iterator();
        while (iterator.hasNext()) {
            final ApnSettings setting = iterator.next();
            final long mdmId = setting.getMdmId();
            // -1 is the storage default when no id was recorded for the slot; such entries are
            // always kept for creation.
            if (mdmId != -1) {
                if (apnManager.isApnConfigured(mdmId)) {
                    logger.debug("[ApnProcessor][doApply] Removing APN %s as it is already created",
                            setting.getApnName());
                    iterator.remove();
                }
            }
        }
    }

    private void validateAndApplySettings(List<ApnSettings> allNewApns) throws FeatureProcessorException {
        for (final ApnSettings apnSettings : allNewApns) {
            logger.debug("[ApnProcessor][doApply] Validating '%s' APN settings",
                    apnSettings.getApnName());
            // A validation or creation failure ends the loop, and APNs created earlier in this
            // pass stay on the device.
            ApnSettingsValidator.validateSettings(apnSettings);

            logger.debug("[ApnProcessor][doApply] Creating '%s' APN settings",
                    apnSettings.getApnName());
            try {
                applyApnSettings(apnSettings);
            } catch (final ApnSettingsException e) {
                throw new FeatureProcessorException("apn", e);
            }
        }
    }

    private void applyApnSettings(final ApnSettings settings) throws ApnSettingsException {
        mapApnType(settings);

        // Only a positive result is an APN id; it is stored at the slot, narrowed to int, and in
        // the GUID mapping as a long. Non-positive results are only logged, so the remaining APNs
        // are still processed.
        final long result = apnManager.createApnSettings(settings);
        //store mdmID
        if (result > 0) {
            storage.setId(settings.getIndex(), (int) result);
            //store the GUID applied
            storage.addMapping(result, settings.getGuid());
        } else {
            logger.error("Adding APN returned error code: " + result
                    + "Settings that failed to apply:" + settings.toString());
        }
    }

    /**
     * Replaces the type code in place: "1" becomes "mms", "2" becomes "default", "3" becomes
     * "default, mms", and anything else, including null, becomes "default".
     */
    private void mapApnType(final ApnSettings settings) {
        // Map APN type
        if ("1".equals(settings.getApnType())) {
            settings.setApnType("mms");
        } else if ("2".equals(settings.getApnType())) {
            settings.setApnType("default");
        } else if ("3".equals(settings.getApnType())) {
            settings.setApnType("default, mms");
        } else {
            settings.setApnType("default");
        }
    }

}
