/*
 * Base class for pending-action fragments that have no visible UI. activate adds the fragment to
 * the fragment_holder container, runs the subclass's executePendingAction, and then removes the
 * fragment again. Adding and removing are two separately committed transactions.
 */
package net.quaritor.mobicontrol.pendingaction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.quaritor.mobicontrol.common.R;

public abstract class InvisiblePendingActionFragment extends Fragment implements PendingActionFragment {

	@Override
	public Fragment getFragment(final Bundle parameters) {
		// Stores the parameters as this fragment's arguments and returns this same instance, not a
		// new fragment.
		setArguments(parameters);
		return this;
	}

	@Override
	public void activate(final FragmentManager fragmentManager, final Bundle extraData) {
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment_holder, getFragment(extraData));
		transaction.commit();
		// commit only schedules the transaction, so executePendingAction can run before the add
		// has actually taken effect.
		executePendingAction();
		deactivate(fragmentManager);
	}

	public void deactivate(final FragmentManager fragmentManager) {
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(this);
		fragmentTransaction.commit();
	}

	protected abstract void executePendingAction();
}
