package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 6 of the recent-history cleaner chain.
 * Starts RecentClear07 in a new task and moves its own task to the back.
 */
public class RecentClear06 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear07.class);
    }
}
