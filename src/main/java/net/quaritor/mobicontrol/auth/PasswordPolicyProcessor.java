/*
 * Keeps the device password policy in line with stored settings and resets the device password on
 * request. Applying reads the stored policy and hands it to PasswordPolicyManager. Wiping applies
 * a freshly created default policy and then clears storage; it runs on a direct call or on the
 * agent wipe message. Password resets are queued on the shared ExecutionPipeline as admin tasks,
 * and their outcome is broadcast on the MessageBus rather than returned to the caller.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class PasswordPolicyProcessor extends BaseAdminFeatureProcessor {

    private final PasswordPolicyManager passwordPolicyManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final Logger logger;
    private final PasswordPolicyStorage passwordPolicyStorage;
    private final MessageBus messageBus;
    /**
     * The same pipeline instance is given to the base class; it is also kept here to queue
     * password resets.
     */
    private final ExecutionPipeline executionPipeline;

    @Inject
    PasswordPolicyProcessor(@NotNull AdminContext adminContext,
                            @NotNull PasswordPolicyManager passwordPolicyManager,
                            @NotNull PasswordPolicyStorage passwordPolicyStorage,
                            @NotNull MessageBus messageBus,
                            @NotNull ExecutionPipeline executionPipeline,
                            @NotNull DeviceAdministrationManager deviceAdministrationManager,
                            @NotNull Logger logger) {
        super(adminContext, executionPipeline);

        this.passwordPolicyManager = passwordPolicyManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.logger = logger;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.messageBus = messageBus;
        this.executionPipeline = executionPipeline;
    }

    /**
     * Returns once the task is queued, and the reset runs later on the pipeline. A caller learns
     * the result only from the RESET_PASSWORD message, whose action is "success" or "failed"
     * according to the manager's boolean. An empty password is passed through unchanged; the
     * unlock command sends exactly that.
     */
    public void resetPassword(final String password) throws PasswordPolicyException {
        Task<Void, PasswordPolicyException> task = new SimpleTask<Void, PasswordPolicyException>() {
            @Override
            protected void executeInternal() throws PasswordPolicyException {
                boolean success = passwordPolicyManager.resetPassword(password);
                messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.auth.RESET_PASSWORD", success ? "success" : "failed"));
            }
        };

        // Wraps the task with the admin context held by the base class before queuing it.
        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    public boolean isActivePasswordSufficient() {
        // Short-circuits: while device administration is inactive this returns false without
        // asking the policy manager.
        return deviceAdministrationManager.isAdminActive() && passwordPolicyManager.isActivePasswordSufficient();
    }

    public PasswordPolicy getActivePolicy() {
        return passwordPolicyManager.getActivePolicy();
    }

    /**
     * Subscribed to the agent wipe destination, so a bus message runs the same wipe as a direct
     * call.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureProcessorException {
        super.wipe();
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        try {
            PasswordPolicy passwordPolicy = passwordPolicyStorage.read();
            applyPolicy(passwordPolicy);

        } catch (PasswordPolicyException e) {
            // Any policy failure reaches the base class as a FeatureProcessorException tagged
            // "auth".
            throw new FeatureProcessorException("auth", e);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        try {
            // Order matters here. Storage is cleaned only after the default policy has been
            // applied, so if applying throws, cleanup is skipped and the stored policy stays in
            // place.
            PasswordPolicy passwordPolicy = passwordPolicyStorage.createDefault();
            applyPolicy(passwordPolicy);
            passwordPolicyStorage.cleanup();
        } catch (PasswordPolicyException e) {
            throw new FeatureProcessorException("auth", e);
        }

    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
    }

    private void applyPolicy(PasswordPolicy policy) throws PasswordPolicyException {
        // Debug lines before and after the manager call bracket the operation, with the policy
        // logged on entry.
        logger.debug("[PasswordPolicyProcessor][applyPolicy] - begin - policy: %s", policy);

        passwordPolicyManager.applyPolicy(policy);

        logger.debug("[PasswordPolicyProcessor][applyPolicy] - end");
    }
}
