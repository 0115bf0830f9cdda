/*
 * Guice module that maps general request types to their handlers. configure creates the map
 * binder, resets a flag, calls the overridable registerHandlers and then asserts that the flag was
 * set. A subclass that overrides registerHandlers must therefore call super, which also registers
 * the Unknown request handler.
 */
package net.quaritor.comm.communication.module;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.comm.GeneralReqType;
import net.quaritor.comm.generalreq.GeneralRequestHandler;
import net.quaritor.comm.generalreq.UnknownReqHandler;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.Assert;

@Id("comm-general-req")
public class CommGeneralRequestModule extends AbstractModule {

    private MapBinder<GeneralReqType, GeneralRequestHandler> generalRequestHandlers;
    private boolean parentRegisterMethodCalled;

    @Override
    protected void configure() {
        generalRequestHandlers = MapBinder.newMapBinder(binder(), GeneralReqType.class, GeneralRequestHandler.class);
        // Reset before each registration, so a flag left true by an earlier configure run cannot
        // satisfy the assertion.
        parentRegisterMethodCalled = false;
        registerHandlers(generalRequestHandlers);
        Assert.isTrue(parentRegisterMethodCalled, "[CommGeneralRequestModule][configure] Subclass didn't called super.registerHandler()");
    }

    protected void registerHandlers(MapBinder<GeneralReqType, GeneralRequestHandler> generalRequestHandlers) {

        generalRequestHandlers.addBinding(GeneralReqType.Unknown).to(UnknownReqHandler.class).in(Singleton.class);

        // Setting the flag is the signal the assertion in configure checks.
        this.parentRegisterMethodCalled = true;
    }
}
