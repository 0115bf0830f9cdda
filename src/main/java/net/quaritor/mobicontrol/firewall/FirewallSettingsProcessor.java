/*
 * Applies the firewall settings stored for each owned container through that container's
 * FirewallManager, which it gets from the container manager, and removes them again on rollback or
 * wipe. The public setEnabledRules and configureProxy calls change nothing at once. They look up
 * the manager and queue an AdminTask on the execution pipeline that makes the change and then
 * posts an info message on the message bus. Applying reads the container's rules mask. It then
 * either removes everything or removes the rules recorded for recovery, adds the current rules and
 * records them again. The recovery section remembers what was last pushed so that a later run can
 * take it off. The per-container apply and remove methods are synchronized on this processor, so
 * those two paths never interleave.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

/**
 * Settings processor implementation for MobiControl firewall feature.
 */
public class FirewallSettingsProcessor extends BaseNotifiableFeatureProcessor {

    /**
     * Passed to configureURLFilterRule to clear the blocked-URL filter during removal, so it must
     * stay empty.
     */
    @VisibleForTesting
    static final List<String> EMPTY_LIST = new LinkedList<>();

    private final Context context;
    private final ContainerManager containerManager;
    private final FirewallSettingsStorage settingsStorage;
    private final MessageBus messageBus;
    private final Logger logger;


    @Inject
    public FirewallSettingsProcessor(@NotNull AdminContext adminContext,
                                     @NotNull Context context,
                                     @NotNull ContainerManager containerManager,
                                     @NotNull FirewallSettingsStorage settingsStorage,
                                     @NotNull MessageBus messageBus,
                                     @NotNull ExecutionPipeline executionPipeline,
                                     @NotNull Logger logger) {

        super(adminContext, executionPipeline);
        this.containerManager = containerManager;
        this.settingsStorage = settingsStorage;
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * Enable/disable all IP-Tables rules. The change is submitted to the execution pipeline.
     *
     * @param ownedContainerId the ID of the owned container
     * @param enable           enabled flag
     * @return whether a firewall manager is available for the container
     */
    public boolean setEnabledRules(final String ownedContainerId, final boolean enable) {
        // Stays false only when the manager lookup fails; true means the task was queued, not that
        // the firewall change succeeded, because the change runs later on the pipeline.
        boolean result = false;

        // The lookup runs on the caller's thread; getFirewallManager logs a warning and returns
        // null when the container manager throws.
        final FirewallManager firewallManager = getFirewallManager(ownedContainerId);
        if (firewallManager != null) {
            Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() throws MobiControlException {
                    // If this throws, the message below is not sent and the failure surfaces on
                    // the pipeline, not to the caller.
                    firewallManager.setEnabledRules(enable);

                    // The enable flag picks the enabled or disabled text, and
                    // getDisplayContainerName supplies the device or container label.
                    messageBus.sendMessageAsync(DsMessage.make(
                            context.getString(enable
                                    ? R.string.device_proxy_configuration_enabled
                                    : R.string.device_proxy_configuration_disabled,
                                    getDisplayContainerName(ownedContainerId)), McEvent.CUSTOM_MESSAGE,
                            LogLevel.INFO));
                }
            };
            // Wrapping in an AdminTask runs the work under this processor's admin context.
            AdminTask adminTask = new AdminTask(task, getAdminContext());
            getExecutionPipeline().submit(adminTask);

            result = true;
        }

        return result;
    }

    /**
     * Corporate proxy server settings.
     *
     * @param ownedContainerId the ID of the owned container (or empty for device)
     * @param proxyServer      proxy server address
     * @param proxyPort        proxy server port
     */
    public boolean configureProxy(final String ownedContainerId, final String proxyServer, final int proxyPort) {

        // A null manager means nothing is queued and the method returns false.
        final FirewallManager firewallManager = getFirewallManager(ownedContainerId);
        boolean result = false;
        if (null != firewallManager) {
            final Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() throws MobiControlException {

                    // The manager may reject the arguments (the manager in this document asserts a
                    // non-empty host and a port above zero); the success message only follows a
                    // normal return.
                    firewallManager.configureProxy(proxyServer, proxyPort);
                    messageBus.sendMessageAsync(DsMessage.make(
                            context.getString(R.string.device_proxy_configuration_successful,
                                    getDisplayContainerName(ownedContainerId), proxyServer, proxyPort),
                            McEvent.CUSTOM_MESSAGE, LogLevel.INFO));
                }
            };
            AdminTask adminTask = new AdminTask(task, getAdminContext());
            getExecutionPipeline().submit(adminTask);
            result = true;
        }
        return result;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        // Containers are handled in order, and an exception from one stops the loop, leaving the
        // later containers untouched.
        List<Container> containers = containerManager.getOwnedContainers();
        for (Container container : containers) {
            doApplyInternal(container);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        // Rollback must come before clean because removal reads the stored rule lists to know what
        // to take off the firewall.
        doRollback();
        settingsStorage.clean();
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // Unlike doApply, the rules mask is ignored here and every owned container is stripped.
        List<Container> containers = containerManager.getOwnedContainers();
        for (Container container : containers) {
            doWipeInternal(container);
        }
    }

    @VisibleForTesting
    void doApplyInternal(Container container) throws FeatureProcessorException {

        try {
            // getRulesSetup falls back to RULES_NONE when nothing is stored, so a container
            // without a mask is treated as disabled.
            String mask = settingsStorage.getRulesSetup(container);
            logger.debug("[%s][doApplyInternal] Rules for container{%s}: %s",
                    getClass().getName(), container.getId(), mask);
            // Any other mask value leads to a full apply; its content is not otherwise interpreted
            // here.
            if (mask.equals(FirewallSettingsStorage.RULES_NONE)) {
                doWipeOrRollbackForContainer(container);
            } else {
                doApplyForContainer(container);
            }
        } catch (ContainerManagerException e) {
            // Lookup failures inside either branch are wrapped so doApply and doRollback report a
            // FeatureProcessorException.
            throw new FeatureProcessorException("Firewall", e);
        }
    }

    @VisibleForTesting
    void doWipeInternal(Container container) throws FeatureProcessorException {
        try {
            doWipeOrRollbackForContainer(container);
        } catch (ContainerManagerException e) {
            throw new FeatureProcessorException("Firewall", e);
        }
    }

    private synchronized void doApplyForContainer(final Container container) throws ContainerManagerException {
        logger.debug("[%s][doApplyForContainer] - begin - container: %s", getClass().getName(), container);
        // The result is used without a null check.
        FirewallManager firewallManager = containerManager.lookupContainerPolicy(container, FirewallManager.class);

        // Start rules recovering
        for (FirewallManager.RuleType ruleType : firewallManager.getSupportedRules()) {
            // Recovery rules are what an earlier apply pushed, so removing them first drops rules
            // deleted from settings since then. Example: an earlier apply added allow rules A and
            // B; settings now hold only A; this loop removes A and B, then the next loop adds A
            // back.
            List<String> rules = settingsStorage.getRecoveryRules(container, ruleType);
            if (!rules.isEmpty()) {
                firewallManager.removeRules(rules, ruleType);
            }
        }

        // Update rules
        for (FirewallManager.RuleType ruleType : firewallManager.getSupportedRules()) {
            List<String> rules = settingsStorage.getRules(container, ruleType);
            if (!rules.isEmpty()) {
                firewallManager.addRules(rules, ruleType);
                // Re-register rules for recovering
                settingsStorage.cleanRecoveryRules(container, ruleType);
                // Clearing first matters because registration writes keys as prefix plus index
                // from 0. Without it, three earlier rules followed by two new ones would leave a
                // stale third entry to be removed on the next run.
                settingsStorage.registerRecoveryRules(container, ruleType, rules);
            }
        }

        // Configure other options
        firewallManager.configureURLFilterRule(settingsStorage.getBlockedUrls(container));
        // The stored report flag is only true when the stored value is exactly 1.
        firewallManager.setEnabledURLFilterReport(settingsStorage.isEnabledURLFilterReport(container));
        // Rules are switched on only after every rule set and the URL filter are in place.
        firewallManager.setEnabledRules(true);
        logger.debug("[%s][doApplyForContainer] - end", getClass().getName());
    }

    private synchronized void doWipeOrRollbackForContainer(final Container container) throws ContainerManagerException {
        logger.debug("[%s][doWipeOrRollbackForContainer] - begin - container: %s", getClass().getName(), container);
        // Removal needs the same manager that applying used, looked up per container.
        FirewallManager firewallManager = containerManager.lookupContainerPolicy(container, FirewallManager.class);

        for (FirewallManager.RuleType ruleType : firewallManager.getSupportedRules()) {
            // Both the current stored rules and the recovery rules are removed, even where they
            // overlap; failures per rule are left to the manager.
            List<String> rules = settingsStorage.getRules(container, ruleType);
            if (!rules.isEmpty()) {
                firewallManager.removeRules(rules, ruleType);
            }

            List<String> recoveryRules = settingsStorage.getRecoveryRules(container, ruleType);
            if (!recoveryRules.isEmpty()) {
                firewallManager.removeRules(recoveryRules, ruleType);
                // Recovery entries are cleared so the next apply does not try to remove them
                // again; the current rule lists stay in storage.
                settingsStorage.cleanRecoveryRules(container, ruleType);
            }
        }

        // Clean other options
        firewallManager.configureURLFilterRule(EMPTY_LIST);
        // Disabling comes last, after all rule sets have been taken off.
        firewallManager.setEnabledRules(false);
        logger.debug("[%s][doWipeOrRollbackForContainer] - end", getClass().getName());
    }

    /**
     * Provides FirewallManager instance.
     *
     * @return FirewallManager instance
     */
    private FirewallManager getFirewallManager(String containerId) {
        FirewallManager firewallManager = null;
        try {
            // A ContainerManagerException is caught, and null is returned instead.
            firewallManager = containerManager.lookupContainerPolicy(Container.fromId(containerId), FirewallManager.class);
        } catch (ContainerManagerException e) {
            logger.warn("[FirewallSettingsProcessor][getFirewallManager] Failed looking up firewall manager ..");
        }

        return firewallManager;
    }

    private String getDisplayContainerName(String ownedContainerId) {
        String containerName = context.getString(R.string.container_name_device);

        // ownedContainerId must not be null. An empty id gives the device label, and an id x gives
        // the container label followed by " {x}".
        if (!ownedContainerId.equals("")) {
            containerName = context.getString(R.string.container_name_container) + " {" + ownedContainerId + "}";
        }
        return containerName;
    }
}
