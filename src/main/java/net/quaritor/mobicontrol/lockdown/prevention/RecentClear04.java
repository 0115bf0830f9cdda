package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 4 of the recent-history cleaner chain.
 * Starts RecentClear05 in a new task and moves its own task to the back.
 */
public class RecentClear04 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear05.class);
    }
}
