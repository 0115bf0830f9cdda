package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 5 of the recent-history cleaner chain.
 * Starts RecentClear06 in a new task and moves its own task to the back.
 */
public class RecentClear05 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear06.class);
    }
}
