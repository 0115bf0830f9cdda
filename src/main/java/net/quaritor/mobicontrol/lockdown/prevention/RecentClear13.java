package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 13 of the recent-history cleaner chain.
 * Starts RecentClear14 in a new task and moves its own task to the back.
 */
public class RecentClear13 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear14.class);
    }
}
