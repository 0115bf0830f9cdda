package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 8 of the recent-history cleaner chain.
 * Starts RecentClear09 in a new task and moves its own task to the back.
 */
public class RecentClear08 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear09.class);
    }
}
