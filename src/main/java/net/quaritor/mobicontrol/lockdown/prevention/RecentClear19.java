package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 19 of the recent-history cleaner chain.
 * Starts RecentClear20 in a new task and moves its own task to the back.
 */
public class RecentClear19 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear20.class);
    }
}
