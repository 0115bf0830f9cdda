/*
 * Guice module that registers the restart listener and the service controller as singletons, one
 * per injector. It uses Guice's and javax's Singleton annotations respectively, and Guice honours
 * both.
 */
package net.quaritor.mobicontrol.service;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

@Id("service-controller")
public class ServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(RestartServiceListener.class).in(Singleton.class);
        bind(MobiControlServiceController.class).in(javax.inject.Singleton.class);
    }
}
