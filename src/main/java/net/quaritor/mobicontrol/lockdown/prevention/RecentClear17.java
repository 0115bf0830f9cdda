package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 17 of the recent-history cleaner chain.
 * Starts RecentClear18 in a new task and moves its own task to the back.
 */
public class RecentClear17 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear18.class);
    }
}
