/*
 * Guice module making DiscoveryProtocol a singleton, so one instance and its DiscoveryInfo serve
 * every connection.
 */
package net.quaritor.pocketcontroller.comm.discovery;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class DiscoveryModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(DiscoveryProtocol.class).in(Singleton.class);
  }
}
