package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.quaritor.mobicontrol.common.R;

/**
 * Shows the event log on its own, outside the main screen (from the enrollment screen's menu).
 */
public class EventLogActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_log_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.event_log_fragment, new EventLogFragment()).commit();
        }
    }
}
