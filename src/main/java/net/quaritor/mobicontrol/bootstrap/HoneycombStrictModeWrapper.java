package net.quaritor.mobicontrol.bootstrap;

import android.os.StrictMode;
import android.util.Log;

/**
 * Turns on the thread and VM strict mode policies, reporting every violation to the log.
 */
public class HoneycombStrictModeWrapper implements StrictModeWrapper {

    @Override
    public void configure() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        Log.d("soti", "[HoneycombStrictModeWrapper][configure] - strict mode policies set");
    }
}
