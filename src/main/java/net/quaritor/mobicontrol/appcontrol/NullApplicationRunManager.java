/*
 * No-op run manager: a stop request always reports failure by returning false.
 */
package net.quaritor.mobicontrol.appcontrol;

public class NullApplicationRunManager implements ApplicationRunManager {

    @Override
    public boolean stopApplication(final String packageName) {
        return false;
    }
}
