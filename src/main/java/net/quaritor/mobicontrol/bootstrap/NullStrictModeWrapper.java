/*
 * StrictModeWrapper for platforms without strict mode; configure only logs a warning and changes
 * no policy.
 */
package net.quaritor.mobicontrol.bootstrap;

import android.util.Log;

public class NullStrictModeWrapper implements StrictModeWrapper {

    @Override
    public void configure() {
        Log.w("soti", String.format("[%s][configure] - strict mode is not supported for current platform!", NullStrictModeWrapper.class.getSimpleName()));
    }
}
