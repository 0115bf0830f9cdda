package net.quaritor.mobicontrol.multiuser;

import com.google.inject.AbstractModule;

/**
 * Base of the "multiuser" modules: each binds the {@link McMultiUserManager} of its platform.
 */
public abstract class BaseMultiUserModule extends AbstractModule {
}
