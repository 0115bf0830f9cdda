package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 9 of the recent-history cleaner chain.
 * Starts RecentClear10 in a new task and moves its own task to the back.
 */
public class RecentClear09 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear10.class);
    }
}
