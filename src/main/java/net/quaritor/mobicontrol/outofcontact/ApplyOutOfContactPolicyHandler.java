/*
 * Command handler with the name startconnectiondetect; its constructor passes the
 * @OutOfContact-qualified FeatureProcessor to the base apply handler and adds no behaviour of its
 * own.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyOutOfContactPolicyHandler extends FeatureProcessorApplyCommandHandler
{
    public static final String NAME = "startconnectiondetect";

    @Inject
    public ApplyOutOfContactPolicyHandler(@OutOfContact FeatureProcessor outOfContactPolicyProcessor)
    {
        super(outOfContactPolicyProcessor);
    }
}
