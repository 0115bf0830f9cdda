package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 16 of the recent-history cleaner chain.
 * Starts RecentClear17 in a new task and moves its own task to the back.
 */
public class RecentClear16 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear17.class);
    }
}
