package net.quaritor.pocketcontroller.comm.server;

/**
 * this is the API that should be used for server transports that receive
 * requests and prepare responses for them
 */
public interface Server {

  /**
   * DiscoveryService calls activate on start and deactivate on stop for every transport.
   */
  void activate();

  void deactivate();

}
