package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 18 of the recent-history cleaner chain.
 * Starts RecentClear19 in a new task and moves its own task to the back.
 */
public class RecentClear18 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear19.class);
    }
}
