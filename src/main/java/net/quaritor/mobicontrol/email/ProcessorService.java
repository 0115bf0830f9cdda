/*
 * Contract for one email agent's handler: EmailProcessor passes it that agent's configurations,
 * keyed by string, for each apply, rollback or wipe, and logs any FeatureProcessorException it
 * throws.
 */
package net.quaritor.mobicontrol.email;

import java.util.Map;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * The class that processes one particular email agent.
 */
public interface ProcessorService {
    void apply(Map<String, EmailConfiguration> configurations) throws FeatureProcessorException;

    void rollback(Map<String, EmailConfiguration> configurations) throws FeatureProcessorException;

    void wipe(Map<String, EmailConfiguration> configurations) throws FeatureProcessorException;
}
