package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 11 of the recent-history cleaner chain.
 * Starts RecentClear12 in a new task and moves its own task to the back.
 */
public class RecentClear11 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear12.class);
    }
}
