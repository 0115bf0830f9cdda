/*
 * Feature processor that pushes the Wi-Fi allow and deny lists kept in WifiAccessListStorage onto
 * the device through WifiAccessListManager. Apply reconciles each list in turn. Rollback clears
 * both lists on the device. Wipe performs the rollback and then deletes the stored lists as well,
 * so a later apply finds nothing to push.
 */
package net.quaritor.mobicontrol.wifi.accesslist;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

/**
 * This feature processor used to propagate Wi-Fi SSID restrictions.
 * 
 * It supports 2 types Exception/Deny list see {@link WifiAccessListManager#setAccessRules(WifiAccessListManager.AccessRule, List)} for more details.
 */
public class WifiAccessListProcessor extends BaseNotifiableFeatureProcessor {

    private static final String TAG = "WifiAccessListProcessor";

    private final WifiAccessListManager wifiAccessListManager;
    private final WifiAccessListStorage accessListStorage;

    private final Logger logger;

    @Inject
    public WifiAccessListProcessor(@NotNull final AdminContext adminContext,
                                   @NotNull final ExecutionPipeline executionPipeline,
                                   @NotNull final WifiAccessListManager wifiAccessListManager,
                                   @NotNull final WifiAccessListStorage accessListStorage,
                                   @NotNull final Logger logger) {
        super(adminContext, executionPipeline);

        this.wifiAccessListManager = wifiAccessListManager;
        this.accessListStorage = accessListStorage;
        this.logger = logger;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        logger.debug("[%s][doApply] - begin", TAG);
        /*
            Apply order:
            1. Allowed
            2. Denied
         */
        doApplyInternal(WifiAccessListManager.AccessRule.RULE_EXCEPTION);
        // The deny list is handled after the exception list, so it is the last one written to the
        // device.
        doApplyInternal(WifiAccessListManager.AccessRule.RULE_DENY);
        logger.debug("[%s][doApply] - end", TAG);
    }

    private void doApplyInternal(final WifiAccessListManager.AccessRule ruleType) {
        final List<String> rules = accessListStorage.getRules(ruleType);

        // An empty stored list means the device list should be empty, and the clear call is
        // skipped when the device already holds nothing. A non-empty stored list is always
        // written, even if the device already matches, because setAccessRules clears and rewrites
        // the list.
        if (rules.isEmpty()) {
            // the access list should be cleared if there are no entries for it.
            if (!wifiAccessListManager.getAccessRules(ruleType).isEmpty()) {
                wifiAccessListManager.clearAccessRules(ruleType);
            }
        } else {
            // set in any case the same list will be overwritten.
            wifiAccessListManager.setAccessRules(ruleType, rules);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        logger.debug("[%s][doWipe] - begin", TAG);
        // Device lists are cleared before storage is deleted; if the rollback throws, the stored
        // lists remain.
        doRollback();
        accessListStorage.clean();
        logger.debug("[%s][doWipe] - end", TAG);
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // The deny list is cleared first here, the reverse of the apply order.
        wifiAccessListManager.clearAccessRules(WifiAccessListManager.AccessRule.RULE_DENY);
        wifiAccessListManager.clearAccessRules(WifiAccessListManager.AccessRule.RULE_EXCEPTION);
    }

}
