package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 12 of the recent-history cleaner chain.
 * Starts RecentClear13 in a new task and moves its own task to the back.
 */
public class RecentClear12 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear13.class);
    }
}
