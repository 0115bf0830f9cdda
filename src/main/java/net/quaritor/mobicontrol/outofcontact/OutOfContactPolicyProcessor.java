/*
 * Applies, wipes and rolls back the out-of-contact policy in response to message-bus feature and
 * wipe messages. It drives the policy manager from the settings storage and writes journal
 * entries. Each step depends on the order of its manager calls.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * The feature processor applying, wiping and rolling back the OutOfContact policy
 */
@Subscriber
public class OutOfContactPolicyProcessor implements FeatureProcessor
{
    private final Logger logger;

    private final OutOfContactPolicyManager outOfContactPolicyManager;

    private final OutOfContactPolicySettingsStorage policySettingsStorage;

    private final EventJournal journal;

    private Context context;

    @Inject
    public OutOfContactPolicyProcessor(OutOfContactPolicyManager outOfContactPolicyManager, Logger logger,
            OutOfContactPolicySettingsStorage policySettingsStorage, EventJournal journal, Context context)
    {
        this.logger = logger;
        this.outOfContactPolicyManager = outOfContactPolicyManager;
        this.policySettingsStorage = policySettingsStorage;
        this.journal = journal;
        this.context = context;
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "apply"))
    public void apply() throws FeatureProcessorException
    {
        logger.debug("[OutOfContactPolicyProcessor][apply]OutOfContact: applying the policy..");
        // The policy is loaded before start, so the first non-connected state finds it. The "on"
        // entry is journalled whether or not the policy has any configurations.
        outOfContactPolicyManager.updatePolicy(policySettingsStorage);
        outOfContactPolicyManager.start();
        journal.infoEvent(context.getResources().getString(R.string.str_eventlog_action_out_of_contact_on));
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException
    {
        logger.debug("[OutOfContactPolicyProcessor][wipe] OutOfContact: wiping the policy..");
        // Stopping first cancels the alarms while the cached policy still lists them. clean then
        // deletes the scripts and settings, and the reload leaves an empty, inactive policy.
        outOfContactPolicyManager.stop();
        policySettingsStorage.clean();
        outOfContactPolicyManager.updatePolicy(policySettingsStorage);
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback() throws FeatureProcessorException
    {
        logger.debug("[OutOfContactPolicyProcessor][rollback] OutOfContact: rolling back the policy..");
        // The policy is reloaded before stop, so alarms are cancelled by the stored configurations
        // rather than the cached ones. The "off" entry is written only when the stored policy is
        // non-empty.
        outOfContactPolicyManager.updatePolicy(policySettingsStorage);
        outOfContactPolicyManager.stop();
        if (outOfContactPolicyManager.isPolicyActive())
        {
            journal.infoEvent(context.getResources().getString(R.string.str_eventlog_action_out_of_contact_off));
        }
    }

}
