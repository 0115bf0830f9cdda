package net.quaritor.mobicontrol.remotecontrol;

import android.util.Log;

import com.google.inject.AbstractModule;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.util.Assert;

public final class RcModuleFactory {

    /**
     * Insertion order decides which match wins. The anonymous matchers from RcMatchers compare by
     * identity, so each call adds a separate entry.
     */
    private final Map<RcMatcher, AbstractModule> rcModules = new LinkedHashMap<>();

    /**
     * Returns the first added module whose matcher accepts the device rc/mdm combination.
     *
     * @param rcConfiguration current RcConfiguration parameters
     * @param configuration   current ApiConfiguration parameters
     * @return RC module
     */
    public AbstractModule createRcModule(RcConfiguration rcConfiguration, ApiConfiguration configuration) {

        for (Map.Entry<RcMatcher, AbstractModule> entry : rcModules.entrySet()) {
            RcMatcher matcher = entry.getKey();
            if (matcher.isMatched(rcConfiguration.getRcApi(), configuration)) {
                Log.i("soti", String.format("[RcModuleFactory][createRcModule] - matched with %s - resulting api: %s",
                        matcher.getClass(), entry.getValue().getClass()));
                return entry.getValue();
            }
        }
        // Thrown when no matcher accepts; a catch-all added last prevents it.
        throw new IllegalStateException("Not compatible rc combination detected. RC API: " + rcConfiguration + ", MDM: " + configuration);
    }

    /**
     * Add new {@link AbstractModule} into the list of candidates to provide specific rc mdm combination.
     *
     * @param matcher        compatible with mdm combination.
     * @param abstractModule mdm module, can't be null.
     */
    public void addModule(RcMatcher matcher, AbstractModule abstractModule) {
        Assert.notNull(matcher, "matcher parameter can't be null.");
        Assert.notNull(abstractModule, "abstractModule parameter can't be null.");

        // Adding the same matcher instance again replaces its module but keeps its original
        // position.
        rcModules.put(matcher, abstractModule);
    }
}
