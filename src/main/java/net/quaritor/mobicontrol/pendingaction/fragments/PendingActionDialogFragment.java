/*
 * A dialog-based pending-action fragment. activate removes any fragment already registered under
 * this class's canonical name, then stores the extra data as arguments. It shows the dialog under
 * that same tag in the same transaction.
 */
package net.quaritor.mobicontrol.pendingaction.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class PendingActionDialogFragment extends DialogFragment implements PendingActionFragment {

	@Override
	public Fragment getFragment(final Bundle parameters) {
		setArguments(parameters);
		return this;
	}

	@Override
	public void activate(final FragmentManager fragmentManager, final Bundle extraData) {
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Because the tag is the canonical class name, an earlier instance of the same subclass is
		// found here and replaced by this one.
		final Fragment previous = fragmentManager.findFragmentByTag(getClass().getCanonicalName());
		if (previous != null) {
			transaction.remove(previous);
		}
		setArguments(extraData);
		show(transaction, getClass().getCanonicalName());
	}
}
