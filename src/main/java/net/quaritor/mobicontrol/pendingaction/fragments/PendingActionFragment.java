/*
 * The contract for pending-action UI pieces: getFragment returns a Fragment that carries the given
 * arguments, and activate presents or runs it through a FragmentManager.
 */
package net.quaritor.mobicontrol.pendingaction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface PendingActionFragment {

	Fragment getFragment(final Bundle parameters);

	void activate(final FragmentManager fragmentManager, final Bundle extraData);
}
