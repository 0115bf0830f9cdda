/*
 * Binds the inherited pipeline-based apply, wipe and rollback to message-bus events. Each override
 * only delegates to super, so the class exists to attach the subscriptions.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

/**
 * <p><code>@Subscriber</code> analog for {@code BaseAdminFeatureProcessor}. Applies, wipes and rolls back
 * the policy on events from the message bus.</p>
 */
@Subscriber
public abstract class BaseNotifiableFeatureProcessor extends BaseAdminFeatureProcessor {

    protected BaseNotifiableFeatureProcessor(AdminContext adminContext, ExecutionPipeline executionPipeline) {
        super(adminContext, executionPipeline);
    }

    /**
     * Apply runs both on service startup and when a feature message carries the action apply.
     */
    @Override
    @Subscribe({@To("net.quaritor.mobicontrol.service.startup"), @To(value = "net.quaritor.mobicontrol.feature", action = "apply")})
    public void apply() throws FeatureProcessorException {
        super.apply();
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        super.wipe();
    }

    /**
     * Rollback is reached only through a feature message with the action rollback; no startup or
     * wipe event triggers it.
     */
    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback() throws FeatureProcessorException {
        super.rollback();
    }
}
