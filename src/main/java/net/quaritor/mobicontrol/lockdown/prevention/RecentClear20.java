package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

/**
 * Link 20 of the recent-history cleaner chain.
 * Last of the chain: moves its own task to the back and starts nothing more.
 */
public class RecentClear20 extends RecentClearBase {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(null);
    }
}
