/*
 * Shows a dialog asking for whichever of password, user name and e-mail address are empty in an
 * Exchange account passed under the "eas" argument. onCreate injects the logger and message bus
 * before onCreateView builds the UI. onActivityCreated finds the worker fragment tagged "worker",
 * which must exist before OK is pressed. Each keystroke revalidates every requested field and
 * enables OK only when all pass. On OK the worker copies the typed values into the account and
 * sends it on the message bus, then the dialog dismisses itself.
 */
package net.quaritor.mobicontrol.email.exchange.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionDialogFragment;
import net.quaritor.mobicontrol.ui.background.BaseWorkerCallbacks;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;
import net.quaritor.mobicontrol.ui.background.WorkerTask;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

public class EasPasswordPendingActionFragment extends PendingActionDialogFragment {
	private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w\\-\\.]+@[\\w\\-\\.]+\\.[\\w]{2,}");
	/**
	 * Needs at least one character. After trimming, an input of only spaces becomes "" and fails.
	 */
	private static final Pattern ANY_PATTERN = Pattern.compile(".+");

	@Inject
	private Logger logger;

	@Inject
	private MessageBus messageBus;

	private LinearLayout editBlock;
	private LinearLayout progressBlock;
	private EditText passwordEdit;
	private Button okButton;

	private ExchangeAccount accountSettings;
	/**
	 * Holds only the fields missing from the account; visibility, validation and read-back all
	 * iterate this set.
	 */
	private Set<AccountParameter> parameters;

	private WorkerFragment workerFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection happens here, before onCreateView, because onCreateView already uses the
		// logger.
		BaseApplication.getInjector().injectMembers(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View dialog = inflater.inflate(R.layout.eas_password_dlg, null);
		editBlock = (LinearLayout) dialog.findViewById(R.id.eas_dialog_block);
		progressBlock = (LinearLayout) dialog.findViewById(R.id.eas_progress_block);
		passwordEdit = (EditText) dialog.findViewById(R.id.eas_password);
		okButton = (Button) dialog.findViewById(R.id.eas_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onOkClick();
			}
		});
		dialog.findViewById(R.id.eas_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onCancelClick();
			}
		});
		// The edit block is shown and the progress block hidden until OK starts the worker.
		editBlock.setVisibility(View.VISIBLE);
		progressBlock.setVisibility(View.GONE);

		accountSettings = getArguments().getParcelable("eas");
		// Without an account there is nothing to ask for, so the fragment pops itself off the back
		// stack and returns no view.
		if (accountSettings == null) {
			logger.error("No account settings passed to %s", getClass().getCanonicalName());
			//noinspection ConstantConditions
			getFragmentManager().popBackStack();
			return null;
		}

		// Order matters. initUiBlocks fills parameters, prepareUi reveals the blocks and attaches
		// watchers, and setOkButtonState sets the first error marks. If all three values are
		// already present, the set is empty and OK starts enabled.
		parameters = new HashSet<AccountParameter>();
		initUiBlocks(dialog);
		prepareUi();
		setOkButtonState();

		((CompoundButton) dialog.findViewById(R.id.eas_show_pwd))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
						// The selection is saved before the input type changes and restored
						// afterwards, so toggling visibility keeps the cursor where it was.
						final int start = passwordEdit.getSelectionStart();
						final int end = passwordEdit.getSelectionEnd();
						//noinspection ConstantConditions
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_NULL : InputType.TYPE_TEXT_VARIATION_PASSWORD));
						passwordEdit.setSelection(start, end);
					}
				});

		logger.debug("[EasPasswordPendingActionWorker][onCreateView] Starting dialog for %s", accountSettings.getId());
		getDialog().setTitle(accountSettings.getDisplayName());
		return dialog;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//noinspection ConstantConditions
		workerFragment = (WorkerFragment) getFragmentManager().findFragmentByTag("worker");
	}

	public void onOkClick() {
		// The task parcels accountSettings; the typed values reach it only through
		// readParametersFromUi in onBeforeExecution.
		workerFragment.submitOneshot(new WorkerTask() {
			@Override
			public void execute(@NotNull final Bundle data) {
				logger.debug("[EasPasswordPendingActionWorker][execute] Creating new EAS account: %s",
						accountSettings.getDisplayName());
				try {
					// The account goes under "settings" with the "apply_configuration" action. A
					// bus failure is only logged, so execute still returns normally.
					final Bundle bundle = new Bundle();
					bundle.putParcelable("settings", accountSettings);
					final Message message = new Message("net.quaritor.mobicontrol.eas.COMPLETE",
							"apply_configuration", bundle);
					messageBus.sendMessage(message);
				} catch (final MessageBusException ex) {
					logger.warn("Failed to send EAS_CONFIG_COMPLETE", ex);
				}
			}
		}, new BaseWorkerCallbacks() {
			@Override
			public void onBeforeExecution(final String tag, @NotNull final Bundle data) {
				//noinspection ConstantConditions
				editBlock.setVisibility(View.GONE);
				//noinspection ConstantConditions
				progressBlock.setVisibility(View.VISIBLE);
				readParametersFromUi();
			}

			@Override
			public void onAfterExecution(final String tag, @NotNull final Bundle data) {
				// The dialog closes only after the worker reports completion, leaving the progress
				// block visible meanwhile.
				dismiss();
			}
		});

	}

	public void onCancelClick() {
		// Asks for confirmation first. The positive button closes both dialogs without sending
		// anything, and the negative button returns to editing.
		final SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
		builder.setTitle(R.string.eas_pwd_title).setMessage(R.string.eas_dlg_confirmation);
		builder.setPositiveButton(R.string.btn_do_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				dialogInterface.dismiss();
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_dont_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Copies each requested field into the account. The address and user name are trimmed, but the
	 * password is stored exactly as typed.
	 */
	private void readParametersFromUi() {
		for (final AccountParameter param : parameters) {
			final String value = param.getEditor().getText().toString();
			switch (param.getParamType()) {
				case Password:
					accountSettings.setPassword(value);
					break;
				case Email:
					accountSettings.setEmailAddress(value.trim());
					break;
				case UserName:
					accountSettings.setUser(value.trim());
					break;
				default:
					// Reached only if AccountParameterType gains a constant without a case here.
					throw new IllegalStateException("Unexpected param type: " + param.getParamType());
			}
		}
	}

	private void initUiBlocks(final View view) {
		final EditText emailEdit = (EditText) view.findViewById(R.id.eas_email);
		final EditText usernameEdit = (EditText) view.findViewById(R.id.eas_username);
		final LinearLayout usernameBlock = (LinearLayout) view.findViewById(R.id.eas_username_block);
		final LinearLayout emailBlock = (LinearLayout) view.findViewById(R.id.eas_email_block);
		final LinearLayout passwordBlock = (LinearLayout) view.findViewById(R.id.eas_password_block);

		// TextUtils.isEmpty treats null and "" alike. For example, an account with a user but no
		// password or address yields two parameters, Password and Email.
		if (TextUtils.isEmpty(accountSettings.getPassword())) {
			parameters.add(new AccountParameter(AccountParameterType.Password, passwordEdit, passwordBlock));
		}

		if (TextUtils.isEmpty(accountSettings.getUser())) {
			parameters.add(new AccountParameter(AccountParameterType.UserName, usernameEdit, usernameBlock));
		}

		if (TextUtils.isEmpty(accountSettings.getEmailAddress())) {
			parameters.add(new AccountParameter(AccountParameterType.Email, emailEdit, emailBlock));
		}
	}

	private void prepareUi() {
		for (final AccountParameter param : parameters) {
			param.getHolderBlock().setVisibility(View.VISIBLE);
			// Each editor gets its own watcher, and any edit revalidates all requested fields, not
			// just the one typed in.
			param.getEditor().addTextChangedListener(new EditTextWatcher());
		}
	}

	private void setOkButtonState() {
		// Starts enabled and ANDs in each field's result. For example, password "x" with address
		// "a@b" fails the address pattern and disables OK.
		boolean okEnabled = true;
		for (final AccountParameter param : parameters) {
			// The trimmed text is validated; readParametersFromUi trims the address and user name but
			// stores the password as typed.
			final boolean isValid = param.getParamType().isValid(param.getEditor().getText().toString().trim());
			if (isValid) {
				param.getEditor().setError(null);
			} else {
				param.getEditor().setError(getString(param.getParamType().getResourceId()));
			}
			okEnabled &= isValid;
		}
		okButton.setEnabled(okEnabled);
	}

	/**
	 * Binds a field type to its editor and the layout block that holds it.
	 */
	private static class AccountParameter {
		private final AccountParameterType paramType;
		private final EditText editor;
		private final LinearLayout holderBlock;

		AccountParameter(final AccountParameterType paramType, final EditText editor, final LinearLayout block) {
			this.paramType = paramType;
			this.editor = editor;
			this.holderBlock = block;
		}

		public AccountParameterType getParamType() {
			return paramType;
		}

		public EditText getEditor() {
			return editor;
		}

		public LinearLayout getHolderBlock() {
			return holderBlock;
		}
	}

	/**
	 * Pairs each field with its validation pattern and the string resource shown as the editor's
	 * error.
	 */
	private enum AccountParameterType {
		UserName(ANY_PATTERN, R.string.eas_bad_username),
		Email(EMAIL_PATTERN, R.string.eas_bad_email),
		Password(ANY_PATTERN, R.string.eas_bad_password);

		private final Pattern validator;
		private final int resourceId;

		AccountParameterType(final Pattern validator, final int resourceId) {
			this.validator = validator;
			this.resourceId = resourceId;
		}

		public boolean isValid(final String expression) {
			// matches() requires the pattern to cover the whole string, not just a part of it.
			return validator.matcher(expression).matches();
		}

		public int getResourceId() {
			return resourceId;
		}
	}

	/**
	 * Only onTextChanged acts, re-running setOkButtonState after each change.
	 */
	private class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
			setOkButtonState();
		}

		@Override
		public void afterTextChanged(final Editable editable) {
		}
	}

}
