/*
 * A dialog that lets the user supply or confirm credentials for a POP/IMAP account passed in
 * through the "settings" argument. It fills address, user name and password fields, plus separate
 * outgoing ones unless the same-credentials box is checked. Each edit re-checks every shown field
 * against a pattern, and OK stays disabled until they all pass. On OK, a task goes to the worker
 * fragment tagged "worker". Just before it runs, the UI switches to the progress view and the
 * field values are copied into member fields. The task then sends "apply_configuration" over the
 * message bus to the "notify" destination, and the dialog closes afterwards. Cancel asks for
 * confirmation and then sends "cancel_configuration".
 */
package net.quaritor.mobicontrol.email.popimap.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionDialogFragment;
import net.quaritor.mobicontrol.security.StringEncryption;
import net.quaritor.mobicontrol.ui.background.BaseWorkerCallbacks;
import net.quaritor.mobicontrol.ui.background.WorkerException;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;
import net.quaritor.mobicontrol.ui.background.WorkerTask;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

public class EmailPasswordPendingActionFragment extends PendingActionDialogFragment {
    private static final Pattern PATTERN_EMAIL = Pattern.compile("[\\w\\-\\.]+@[\\w\\-\\.]+\\.[\\w]{2,}");
    /**
     * Needs at least one character other than a line terminator. Because validateParam trims
     * first, a whitespace-only field fails.
     */
    private static final Pattern PATTERN_ANY = Pattern.compile(".+");

    @Inject
    private Logger logger;
    @Inject
    private MessageBus messageBus;

    private String emailSettingsId;
    private String emailAddress;
    private String emailUserName;
    private String emailPassword;
    private String emailOutUserName;
    private String emailOutPassword;
    private EmailType emailType;
    private boolean isSameInOutCredentials;

    private EditText passwordEdit;
    private EditText passwordOutEdit;
    private CheckBox sameInOutCredentials;
    private Button okButton;
    private LinearLayout editBlock;
    private LinearLayout progressBlock;
    private LinearLayout usernamePasswordOutBlock;
    private Map<ParameterType, Parameter> parameters;
    private WorkerFragment workerFragment;
    private String notificationDestination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The @Inject fields logger and messageBus are filled here, so they are null until
        // onCreate has run.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onOkClick calls submitOneshot on this, so a fragment tagged "worker" has to be in the
        // fragment manager by the time OK is pressed.
        workerFragment = (WorkerFragment) getFragmentManager().findFragmentByTag("worker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.ipe_password_dlg, null);

        usernamePasswordOutBlock = (LinearLayout) dialog.findViewById(R.id.ipe_username_password_out_block);
        LinearLayout usernameBlock = (LinearLayout) dialog.findViewById(R.id.ipe_username_block);
        LinearLayout emailBlock = (LinearLayout) dialog.findViewById(R.id.ipe_email_block);
        LinearLayout passwordBlock = (LinearLayout) dialog.findViewById(R.id.ipe_password_block);

        LinearLayout usernameOutBlock = (LinearLayout) dialog.findViewById(R.id.ipe_username_out_block);
        LinearLayout passwordOutBlock = (LinearLayout) dialog.findViewById(R.id.ipe_password_out_block);

        editBlock = (LinearLayout) dialog.findViewById(R.id.ipe_dialog_block);
        progressBlock = (LinearLayout) dialog.findViewById(R.id.ipe_progress_block);

        EditText emailEdit = (EditText) dialog.findViewById(R.id.ipe_email);
        EditText usernameEdit = (EditText) dialog.findViewById(R.id.ipe_username);
        EditText usernameOutEdit = (EditText) dialog.findViewById(R.id.ipe_username_out);
        passwordEdit = (EditText) dialog.findViewById(R.id.ipe_password);
        passwordOutEdit = (EditText) dialog.findViewById(R.id.ipe_password_out);

        CompoundButton passwordShow = (CompoundButton) dialog.findViewById(R.id.ipe_show_pwd);
        sameInOutCredentials = (CheckBox) dialog.findViewById(R.id.ipe_separate_out_credentials);

        okButton = (Button) dialog.findViewById(R.id.ipe_ok_button);
        View cancelButton = dialog.findViewById(R.id.ipe_cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClick();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick();
            }
        });

        // Has to run before the setText calls below and before emailType is used for the title.
        fillDataFromIntent();

        notificationDestination = getArguments().getString("notify");

        emailEdit.setText(emailAddress);
        usernameEdit.setText(emailUserName);
        passwordEdit.setText(emailPassword);
        usernameOutEdit.setText(emailOutUserName);
        passwordOutEdit.setText(emailOutPassword);

        // An EnumMap iterates in enum declaration order, so prepareUi handles the fields as EMAIL,
        // USER_NAME, PASSWORD, USER_NAME_OUT, PASSWORD_OUT.
        parameters = new EnumMap<ParameterType, Parameter>(ParameterType.class);

        parameters.put(ParameterType.PASSWORD, new Parameter(ParameterType.PASSWORD, passwordEdit, passwordBlock));
        parameters.put(ParameterType.USER_NAME, new Parameter(ParameterType.USER_NAME, usernameEdit, usernameBlock));
        parameters.put(ParameterType.EMAIL, new Parameter(ParameterType.EMAIL, emailEdit, emailBlock));
        parameters.put(ParameterType.USER_NAME_OUT,
                new Parameter(ParameterType.USER_NAME_OUT, usernameOutEdit, usernameOutBlock));
        parameters.put(ParameterType.PASSWORD_OUT,
                new Parameter(ParameterType.PASSWORD_OUT, passwordOutEdit, passwordOutBlock));

        // Both calls depend on parameters being filled, and setOkButtonState also reads
        // sameInOutCredentials, so this order matters.
        prepareUi();
        setOkButtonState();

        passwordShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // 1 is InputType.TYPE_CLASS_TEXT. With the box unchecked,
                // TYPE_TEXT_VARIATION_PASSWORD (0x80) is OR-ed in, giving 0x81 and masked input;
                // checked leaves 1, plain visible text. Both password fields always get the same
                // type.
                int inputType = 1;
                inputType |= (checked ? 0 : InputType.TYPE_TEXT_VARIATION_PASSWORD);

                passwordEdit.setInputType(inputType);
                passwordOutEdit.setInputType(inputType);
            }
        });
        sameInOutCredentials.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // isChecked already reflects the new state here. Checking the box removes the
                // outgoing fields from validation, and unchecking brings them back.
                setOkButtonState();
                usernamePasswordOutBlock.setVisibility(checked ? View.GONE : View.VISIBLE);
            }
        });

        String name = emailType.getDisplayName();
        getDialog().setTitle(getString(R.string.ipe_pwd_title, name));

        return dialog;
    }

    /**
     * Every editor's watcher calls setOkButtonState, so any keystroke re-validates all the fields.
     * Whether the outgoing block is shown is left to the same-credentials listener.
     */
    private void prepareUi() {
        for (Parameter param : parameters.values()) {
            param.getHolderBlock().setVisibility(View.VISIBLE);
            param.getEditor().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    setOkButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        editBlock.setVisibility(View.VISIBLE);
        progressBlock.setVisibility(View.GONE);
    }

    private void setOkButtonState() {
        boolean valid;
        // && short-circuits, so when EMAIL fails, USER_NAME and PASSWORD are not validated and
        // their error marks are not updated. The outgoing fields use &=, which always evaluates
        // both, so each gets its error set or cleared.
        valid = validateParam(parameters.get(ParameterType.EMAIL)) &&
                validateParam(parameters.get(ParameterType.USER_NAME)) &&
                validateParam(parameters.get(ParameterType.PASSWORD));

        if (!sameInOutCredentials.isChecked()) {
            valid &= validateParam(parameters.get(ParameterType.USER_NAME_OUT));
            valid &= validateParam(parameters.get(ParameterType.PASSWORD_OUT));
        }

        okButton.setEnabled(valid);
    }

    private boolean validateParam(Parameter param) {
        EditText editor = param.getEditor();
        boolean valid;
        // Validation uses the trimmed text; getParametersFromUi trims the address and user names but
        // stores passwords untrimmed.
        if (param.getParamType().isValid(editor.getText().toString().trim())) {
            editor.setError(null);
            valid = true;
        } else {
            editor.setError(getString(param.getParamType().getResourceId()));
            valid = false;
        }

        return valid;
    }

    private void onOkClick() {
        // The task itself never reads the editors. It only sees the values onBeforeExecution
        // copies into the fields, which is why getParametersFromUi runs there. onAfterExecution
        // dismisses the dialog in either case, since CreateAccountTask only logs bus failures.
        workerFragment.submitOneshot(new CreateAccountTask(), new BaseWorkerCallbacks() {
            @Override
            public void onBeforeExecution(String key, @NotNull Bundle resultBundle) {
                editBlock.setVisibility(View.GONE);
                progressBlock.setVisibility(View.VISIBLE);
                getParametersFromUi();
            }

            @Override
            public void onAfterExecution(String key, @NotNull Bundle resultBundle) {
                dismiss();
            }
        });
    }

    private void getParametersFromUi() {
        // Passwords are kept exactly as typed. The address and user names are trimmed, which
        // matches the trimmed text validation checked.
        emailPassword = parameters.get(ParameterType.PASSWORD).getEditor().getText().toString();
        emailAddress = parameters.get(ParameterType.EMAIL).getEditor().getText().toString().trim();
        emailUserName = parameters.get(ParameterType.USER_NAME).getEditor().getText().toString().trim();
        emailOutUserName = parameters.get(ParameterType.USER_NAME_OUT).getEditor().getText().toString().trim();
        emailOutPassword = parameters.get(ParameterType.PASSWORD_OUT).getEditor().getText().toString();
        isSameInOutCredentials = sameInOutCredentials.isChecked();
    }

    private void onCancelClick() {
        SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
        String name = emailType.getDisplayName();
        builder.setTitle(getString(R.string.ipe_pwd_title, name)).setMessage(R.string.ipe_config_confirmation);

        // Confirming reports the cancel, then closes the confirmation and this dialog. Declining
        // closes only the confirmation and leaves this dialog open.
        builder.setPositiveButton(R.string.ipe_yes_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendReportUserCanceled();
                dialog.dismiss();
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.ipe_no_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // resume dialog
            }
        });
        builder.show();
    }

    private void sendReportUserCanceled() {
        logger.debug("%s: user canceled dialog", getClass().getSimpleName());
        try {
            Bundle bundle = new Bundle();
            // These are the member fields, holding either the values from the settings argument or
            // those copied by the last OK. Text typed since then is not sent.
            bundle.putString("emailSettingsId", emailSettingsId);
            bundle.putString("emailAddress", emailAddress);
            messageBus.sendMessage(new Message(notificationDestination, "cancel_configuration", bundle));
        } catch (MessageBusException e) {
            // A failed send is only logged, and the dialog still closes.
            logger.debug("Cannot send message to: " + notificationDestination);
        }

    }

    private void fillDataFromIntent() {
        // The incoming account supplies both the initial field values and emailType, which is used
        // for the dialog and confirmation titles.
        PopImapAccount settings = getArguments().getParcelable("settings");

        emailSettingsId = settings.getId();
        // Both stored passwords go through StringEncryption.silentDecrypt before they are placed
        // in the password fields.
        emailPassword = StringEncryption.silentDecrypt(settings.getInPassword(), false);
        emailOutPassword = StringEncryption.silentDecrypt(settings.getOutPassword(), false);
        emailAddress = settings.getAddress();
        emailUserName = settings.getInUser();
        emailOutUserName = settings.getOutUser();
        emailType = settings.getType();
    }

    /**
     * Pairs each field with its validation pattern and the string resource shown as the field's
     * error when the pattern fails.
     */
    enum ParameterType {
        EMAIL(PATTERN_EMAIL, R.string.ipe_bad_email),
        USER_NAME(PATTERN_ANY, R.string.ipe_bad_username),
        PASSWORD(PATTERN_ANY, R.string.ipe_bad_password),
        USER_NAME_OUT(PATTERN_ANY, R.string.ipe_bad_username),
        PASSWORD_OUT(PATTERN_ANY, R.string.ipe_bad_password);

        private final Pattern patternValidator;
        private final int resourceId;

        ParameterType(Pattern patternValidator, int resourceId) {
            this.patternValidator = patternValidator;
            this.resourceId = resourceId;
        }

        public boolean isValid(String expression) {
            return patternValidator.matcher(expression).matches();
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Ties a field type to its editor and the layout block that holds it, so prepareUi and
     * validateParam can handle every field the same way.
     */
    private static class Parameter {
        private final ParameterType paramType;
        private final EditText editor;
        private final LinearLayout holderBlock;

        Parameter(ParameterType paramType, EditText editor, LinearLayout holderBlock) {
            this.paramType = paramType;
            this.editor = editor;
            this.holderBlock = holderBlock;
        }

        public ParameterType getParamType() {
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
     * When the same-credentials box was checked, the incoming user name and password are sent
     * under the outgoing keys too, and anything left in the hidden outgoing fields is ignored.
     */
    private class CreateAccountTask extends WorkerTask {
        @Override
        public void execute(@NotNull Bundle resultBundle) throws WorkerException {
            logger.debug("Creating new Android IMAPPOP3 Email account");
            try {
                Bundle bundle = new Bundle();

                bundle.putString("emailSettingsId", emailSettingsId);
                bundle.putString("emailAddress", emailAddress);
                bundle.putString("emailUserName", emailUserName);
                bundle.putString("emailPassword", emailPassword);

                if (isSameInOutCredentials) {
                    bundle.putString("emailOutUserName", emailUserName);
                    bundle.putString("emailOutPassword", emailPassword);
                } else {
                    bundle.putString("emailOutUserName", emailOutUserName);
                    bundle.putString("emailOutPassword", emailOutPassword);
                }

                Message msg = new Message(notificationDestination, "apply_configuration", bundle);
                messageBus.sendMessage(msg);
            } catch (MessageBusException e) {
                // The bus failure is only logged. It is not rethrown as a WorkerException, and
                // resultBundle is left untouched.
                logger.debug(e.toString());
            }
        }
    }
}
