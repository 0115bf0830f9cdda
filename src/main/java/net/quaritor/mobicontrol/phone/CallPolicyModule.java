package net.quaritor.mobicontrol.phone;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Call blocking: the policy applies at the agent's start and on each feature apply, and the phone
 * call receiver asks it about each call.
 */
@Id("call-policy")
public class CallPolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CallPolicyProcessor.class).asEagerSingleton();
    }
}
