/*
 * Hands out a new ProcessStats44Adapter on each get, with init already called so callers can go
 * straight to update.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.Provider;

public class ProcessStats44AdapterProvider implements Provider<ProcessStatsAdapter> {

    @Override
    public ProcessStatsAdapter get() {
        ProcessStats44Adapter processStats44Adapter = new ProcessStats44Adapter();
        processStats44Adapter.init();
        return processStats44Adapter;
    }

}
