package net.quaritor.mobicontrol.email;

import java.util.Map;

/**
 * The interface to read configurations of email policies.
 * Note: please pay attention that !!! no UI calls are allowed for the implementing classes
 * because calls of this class can be invoked from non-UI thread
 */
public interface ConfigurationReader {
    /**
     * Reads all configurations of specific email agent
     * @return map of configurations
     */
    Map<String, EmailConfiguration> readAll();

    /**
     * Clears all desired configuration (wipe) of specific email agent
     */
    void cleanAll();
}
