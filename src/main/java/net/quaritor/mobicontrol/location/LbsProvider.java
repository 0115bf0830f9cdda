package net.quaritor.mobicontrol.location;

/**
 * A source of device locations; while started it hands each fix to its client.
 */
public interface LbsProvider {
    /**
     * Starts location updates for the client, replacing the client given before.
     */
    void start(LbsProviderClient client);

    void stop();

    boolean isGpsEnabled();
}
