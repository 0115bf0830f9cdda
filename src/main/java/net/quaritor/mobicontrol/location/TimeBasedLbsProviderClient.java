package net.quaritor.mobicontrol.location;

/**
 * Client of a tracking run: gets the fixes, then {@link #onTimeout()} when the run ends.
 */
public abstract class TimeBasedLbsProviderClient implements LbsProviderClient {

    abstract void onTimeout();
}
