package net.quaritor.mobicontrol.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the alarms of the policy checkers that feature modules add, and the scheduler they use by
 * default.
 */
@Id("policy")
public class PolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PolicyCheckReceiversLifecycleListener.class).in(Singleton.class);
        bind(PolicyScheduler.class).annotatedWith(Names.named("DefaultScheduler")).to(DefaultPolicyScheduler.class);
    }
}
