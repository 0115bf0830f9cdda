package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 15 of the recent-history cleaner chain.
 * Starts RecentClear16 in a new task and moves its own task to the back.
 */
public class RecentClear15 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear16.class);
    }
}
