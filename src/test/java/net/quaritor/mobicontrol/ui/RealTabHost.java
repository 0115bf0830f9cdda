package net.quaritor.mobicontrol.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run. Robolectric's default shadow keeps tabs in a list of its
 * own and finds the tab widget only through an activity, so the catalog screen's tab indicators
 * (read back through getTabWidget().getChildAt) would not exist.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The framework's own tab spec, which the framework's TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
