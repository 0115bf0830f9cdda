package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 2 of the recent-history cleaner chain.
 * Starts RecentClear03 in a new task and moves its own task to the back.
 */
public class RecentClear02 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear03.class);
    }
}
