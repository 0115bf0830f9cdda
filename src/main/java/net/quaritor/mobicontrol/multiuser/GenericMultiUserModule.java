package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * The user manager's public calls need no platform signature: without it the agent asks them too.
 */
@Id("multiuser")
public class GenericMultiUserModule extends BaseMultiUserModule {
    @Override
    protected void configure() {
        bind(McMultiUserManager.class).to(JbMultiUserManager.class).in(Singleton.class);
    }
}
