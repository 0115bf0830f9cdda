package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 7 of the recent-history cleaner chain.
 * Starts RecentClear08 in a new task and moves its own task to the back.
 */
public class RecentClear07 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear08.class);
    }
}
