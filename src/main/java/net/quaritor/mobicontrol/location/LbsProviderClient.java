package net.quaritor.mobicontrol.location;

/**
 * Receives the locations an {@link LbsProvider} finds.
 */
public interface LbsProviderClient {
    void onLocationChanged(LocationEvent locationEvent);
}
