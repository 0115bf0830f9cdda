/*
 * Implements the missing-handler callback by passing the name straight to
 * UnsupportedFeatureManager, so every call records that name as an unsupported feature. It uses
 * javax.inject's Inject annotation rather than Guice's.
 */
package net.quaritor.mobicontrol.script.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.processor.UnsupportedFeatureManager;

import org.jetbrains.annotations.NotNull;

public class ReportingOnMissingApplyCommandHandler implements OnMissingApplyCommandHandler {

    private final UnsupportedFeatureManager service;

    @Inject
    public ReportingOnMissingApplyCommandHandler(@NotNull UnsupportedFeatureManager service) {
        this.service = service;
    }

    @Override
    public void handleMissing(@NotNull String name) {
        service.unsupportedFeature(name);
    }
}
