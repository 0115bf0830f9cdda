/*
 * Hands the injected WebClipProcessor to the shared apply-command handler base, so the apply step
 * that base runs acts on webclips.
 */
package net.quaritor.mobicontrol.webclip;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

@SuppressWarnings("UnusedDeclaration")
public class ApplyWebClipsHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = "Webclips";

    @Inject
    public ApplyWebClipsHandler(final WebClipProcessor processor) {
        super(processor);
    }

}
