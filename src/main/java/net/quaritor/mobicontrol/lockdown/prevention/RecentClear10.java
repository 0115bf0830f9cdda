package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 10 of the recent-history cleaner chain.
 * Starts RecentClear11 in a new task and moves its own task to the back.
 */
public class RecentClear10 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear11.class);
    }
}
