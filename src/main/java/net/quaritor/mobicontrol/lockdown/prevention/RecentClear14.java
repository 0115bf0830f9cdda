package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 14 of the recent-history cleaner chain.
 * Starts RecentClear15 in a new task and moves its own task to the back.
 */
public class RecentClear14 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear15.class);
    }
}
