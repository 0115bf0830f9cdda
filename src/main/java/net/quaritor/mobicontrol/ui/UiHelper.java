/*
 * Static helpers for activity code: running an action on an activity's UI thread, reaching the
 * Main activity's title bar, and swapping the content fragment.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

public final class UiHelper {

	private UiHelper() {
		// prevents instantiation
	}

	public static void runOnUiThread(final Activity activity, final Runnable action) {
		// For a null activity, a warning with a stack trace is logged and the action is dropped.
		if (activity == null) {
            Log.w("soti","Attempt to run action in non-existent activity at "+
                    android.util.Log.getStackTraceString(new IllegalArgumentException()));
		} else {
			activity.runOnUiThread(action);
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
	public static TitleBarManager getTitleBarManager(final Activity activity)  {
		// Works only when the activity is Main; any other type throws ClassCastException.
		return ((Main) activity).getTitleBarManager();
	}

    public static void replaceFragment(FragmentTransaction fragmentTransaction, Fragment fragment, Logger logger) {
        fragmentTransaction.replace(R.id.contentFragment, fragment);
        logger.debug("fragment replaced backkeyhandler "+fragment.getClass().getName());
        // Adding the transaction to the back stack lets the back key undo the replacement.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
