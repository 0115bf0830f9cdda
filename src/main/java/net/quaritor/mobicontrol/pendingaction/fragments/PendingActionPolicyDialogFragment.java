/*
 * An abstract confirmation dialog for pending actions. activate shows it under its canonical class
 * name as the tag, removing any earlier fragment with that tag. onCreateView inflates
 * fragment_dialog and fills in the message and title from subclass hooks. The OK button calls
 * onMessageBoxOkPressed and then dismisses; the Cancel button only dismisses.
 */
package net.quaritor.mobicontrol.pendingaction.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;

public abstract class PendingActionPolicyDialogFragment extends DialogFragment implements PendingActionFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return setupDialogView(inflater);
	}

	@Override
	public Fragment getFragment(final Bundle parameters) {
		setArguments(parameters);
		return this;
	}

	@Override
	public void activate(final FragmentManager fragmentManager, final Bundle extraData) {
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		final Fragment previous = fragmentManager.findFragmentByTag(getClass().getCanonicalName());
		if (previous != null) {
			transaction.remove(previous);
		}
		setArguments(extraData);
		show(transaction, getClass().getCanonicalName());
	}

	/**
	 * The layout is inflated with no parent, so its root layout parameters are not resolved
	 * against a container; the returned view becomes the dialog's content.
	 */
	private View setupDialogView(final LayoutInflater inflater) {
		final View content = inflater.inflate(R.layout.fragment_dialog, null);
		final TextView txtMessage = (TextView) content.findViewById(R.id.message);
		txtMessage.setText(getMessage());
		// This relies on the fragment being shown as a dialog, as activate does; DialogFragment
		// creates its dialog before onCreateView runs.
		getDialog().setTitle(getTitle());
		final View okButton = content.findViewById(R.id.ok_button);
		final View cancelButton = content.findViewById(R.id.cancel_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The subclass hook runs before dismiss, so it still sees the fragment attached.
				onMessageBoxOkPressed();
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				dismiss();
			}
		});

		return content;
	}

	/**
	 * The message and title hooks are called every time the view is created, not once per
	 * instance.
	 */
	protected abstract String getMessage();

	protected abstract String getTitle();

	protected abstract void onMessageBoxOkPressed();
}
