/*
 * Immutable holder for one parsed out-of-contact action: the disconnection time before the first
 * run, the repeat period and the script to run. The manager multiplies both times by one minute,
 * and a period of zero or less means a single run.
 */
package net.quaritor.mobicontrol.outofcontact;

/**
 * The simple configuration of the event
 */
public class EventConfiguration
{
    private final long maxTimeDisconnected;

    private final long periodForRepeats;

    private final String scriptName;

    public EventConfiguration(long maxTimeDisconnected, long periodForRepeats, final String scriptName)
    {
        this.maxTimeDisconnected = maxTimeDisconnected;
        this.periodForRepeats = periodForRepeats;
        this.scriptName = scriptName;
    }

    public long getMaxTimeDisconnected()
    {
        return maxTimeDisconnected;
    }

    public long getPeriodForRepeats()
    {
        return periodForRepeats;
    }

    public String getScriptName()
    {
        return scriptName;
    }

    @Override
    public String toString()
    {
        return "[" + maxTimeDisconnected + "," + periodForRepeats + "," + scriptName + "]";
    }
}
