/*
 * Wires the licensing registration classes into Guice. It binds the service and transport
 * interfaces to their implementations and makes every listed class a singleton per injector.
 * Because the async wrapper is a singleton, both models share one wrapper and therefore one worker
 * thread.
 */
package net.quaritor.pocketcontroller.licensing.service;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.pocketcontroller.licensing.service.transport.ServiceTransport;
import net.quaritor.pocketcontroller.licensing.service.transport.ServiceTransportImpl;

/**
 * Defines dependencies for registration request classes.
 */
public class PocketControllerRegistrationModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(RegistrationService.class).to(RegistrationServiceImpl.class).in(Singleton.class);
        bind(RegistrationModel.class).in(Singleton.class);
        bind(SendInstallationInstructionsModel.class).in(Singleton.class);
        bind(RegistrationServiceAsyncWrapper.class).in(Singleton.class);
        bind(ServiceTransport.class).to(ServiceTransportImpl.class).in(Singleton.class);
    }
}
