/*
 * Guice module for the manual blacklist feature: binds its interfaces to implementations and
 * registers the script command under its name.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@Id("manual-blacklist")
public class ManualBlacklistModule extends FeatureModule {

    @Override
    protected void configure() {
        // Singleton scope makes every injection point share one manager, one processor and one
        // checker, so state set through one of them is seen by the others.
        bind(PollingBlacklistManager.class).to(TimerPollingBlacklistManager.class).in(Singleton.class);
        bind(PollingBlacklistProcessor.class).to(TimerPollingBlacklistProcessor.class).in(Singleton.class);
        bind(BlacklistHandler.class).to(BlacklistChecker.class).in(Singleton.class);
        // These two have no scope, so Guice builds a new instance for each injection.
        bind(PollingBlacklistStorage.class);
        bind(ScheduledTaskHelper.class);
        getScriptCommandBinder()
                .addBinding(ManualBlacklistCommand.NAME)
                .to(ManualBlacklistCommand.class)
                .in(Singleton.class);
    }
}
