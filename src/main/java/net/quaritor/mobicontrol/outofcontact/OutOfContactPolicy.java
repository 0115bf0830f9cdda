package net.quaritor.mobicontrol.outofcontact;

import java.util.ArrayList;
import java.util.List;

/**
 * The out of contact policy: what to run after how long without a connection.
 */
public class OutOfContactPolicy {
    private List<EventConfiguration> eventConfigurations = new ArrayList<>();

    public List<EventConfiguration> getEventConfigurations() {
        return eventConfigurations;
    }

    public void setEventConfigurations(final List<EventConfiguration> eventConfigurations) {
        this.eventConfigurations = eventConfigurations;
    }

    public String getScriptFileName(final int index) {
        return eventConfigurations.get(index).getScriptName();
    }

    @Override
    public String toString() {
        return "OutOfContactPolicy" + eventConfigurations;
    }
}
