package net.quaritor.mobicontrol.bootstrap;

/**
 * Helps to utilize the StrictMode feature.
 */
interface StrictModeWrapper {

    /**
     * Configures strict mode policies. Won't do anything for unsupported platforms.
     */
    void configure();
}
