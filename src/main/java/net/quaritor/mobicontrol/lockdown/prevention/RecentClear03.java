package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 3 of the recent-history cleaner chain.
 * Starts RecentClear04 in a new task and moves its own task to the back.
 */
public class RecentClear03 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear04.class);
    }
}
