package net.quaritor.mobicontrol.pendingaction;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the pending actions: their store and manager, and the processor and reminder alarm that
 * bring them before the user.
 */
@Id("pending-action")
public class PendingActionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PendingActionManager.class).in(Singleton.class);
        bind(Nagger.class).in(Singleton.class);
        bind(PendingActionProcessor.class).in(Singleton.class);
    }
}
