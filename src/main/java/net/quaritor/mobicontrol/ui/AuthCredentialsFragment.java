/*
 * Pending-action dialog that collects credentials for server authentication. onCreateView picks a
 * layout from the ServerCode in the arguments: SYNC_RESULT_AUTH_REQUIRED asks for login and
 * password, any other code for the password only. OK stores the values in AgentManager, deletes
 * DS_AUTH pending actions and sends a silent connect command, then reports "success" to
 * AUTH_DIALOG_COMPLETED; the cancel button and dialog cancellation report "cancelled" instead. A
 * text watcher keeps OK disabled while any shown field is blank, and each pause of the fragment
 * clears the disable-auto-reconnect flag on the connection settings.
 */
package net.quaritor.mobicontrol.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Inject;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionDialogFragment;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.toast.ToastService;

import org.jetbrains.annotations.Nullable;

public class AuthCredentialsFragment extends PendingActionDialogFragment {
    @Inject
    private MessageBus messageBus;
    @Inject
    private AgentManager agentManager;
    @Inject
    private PendingActionManager pendingActionManager;
    @Inject
    private SocketConnectionSettings connectionSettings;
    @Inject
    private ToastService toastService;

    /**
     * One listener serves the cancel button of both layouts, so both send "cancelled" and dismiss
     * the same way.
     */
    private final View.OnClickListener onNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancel();
        }
    };

    /**
     * Assigned by whichever box builder runs; LoginAndPasswordWatcher enables or disables it, so
     * it must be set before installWatcher is called.
     */
    private View positiveButton;

    public AuthCredentialsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the disable-auto-reconnect flag on every pause, whichever way the dialog ended.
        connectionSettings.setDisableAutoReconnect(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final Bundle bundle = getArguments();
        final ServerCode code = ServerCode.fromBundle(bundle);
        return code == ServerCode.SYNC_RESULT_AUTH_REQUIRED
                ? newLoginPasswordBox()
                : newPasswordBox();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("soti", "[AuthCredentialsFragment][onCancel] - canceling: " + this);
        // Back or an outside touch takes the same cancel path as the cancel button, which
        // dismisses the dialog and so reaches onDismiss.
        cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Bundle arguments = getArguments();
        // When the arguments carry "installer" true, dismissal also finishes the host activity,
        // after OK as well as after cancel.
        if (arguments.getBoolean("installer", false)) {
            getActivity().finish();
        }
    }

    @Override
    public void activate(FragmentManager fragmentManager, Bundle extraData) {
        super.activate(fragmentManager, extraData);
    }

    /**
     * A MessageBusException from the connect message becomes a toast; the credentials stored and
     * pending actions deleted before the send stay as they are.
     */
    private void success(@Nullable String userName, String password) {
        try {
            successInternal(userName, password);
        } catch (MessageBusException e) {
            String errorMsg = String.format("[AuthCredentialsFragment][success] - failed sending reconnect message, err=%s", e);
            Log.e("soti", errorMsg, e);
            toastService.showToast(ToastMessage.fromString(e.getMessage(), 0));
        }
    }

    private void success(String password) {
        success(null, password);
    }

    /**
     * Order matters: DS_AUTH entries are removed and credentials stored before the connect command
     * goes out, so the connection attempt sees the new values. A null userName leaves the stored
     * login untouched, which is how the password-only box works.
     */
    private void successInternal(String userName, String password) throws MessageBusException {
        pendingActionManager.deleteByType(PendingActionType.DS_AUTH);

        if (userName != null) {
            agentManager.setUserName(userName);
        }
        agentManager.setUserPassword(password);

        messageBus.sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());
    }

    private void cancel() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED", "cancelled"));
        dismiss();
    }

    private View newLoginPasswordBox() {
        @SuppressLint("InflateParams") final View content = View.inflate(getActivity(), R.layout.login_password_dialog, null);

        final EditText userText = (EditText) content.findViewById(R.id.txtLogin);
        final EditText passwordText = (EditText) content.findViewById(R.id.txtPassword);
        // A stored non-empty login is prefilled; the watcher installed below evaluates the fields
        // immediately, so OK reflects the prefilled value.
        final String userName = agentManager.getUserName();

        if (!TextUtils.isEmpty(userName)) {
            userText.setText(userName);
        }

        getDialog().setTitle(getString(R.string.password_title));
        positiveButton = content.findViewById(R.id.ok_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                success(userText.getText().toString(), passwordText.getText().toString());
                // Runs even when success caught an exception, so "success" is reported and the
                // dialog dismissed in either case.
                onPositiveClick();
            }
        });

        content.findViewById(R.id.cancel_button).setOnClickListener(onNegativeListener);

        installWatcher(userText, passwordText);

        return content;
    }

    private View newPasswordBox() {
        @SuppressLint("InflateParams") final View content = View.inflate(getActivity(), R.layout.password_dialog, null);

        final EditText passwordText = (EditText) content.findViewById(R.id.txtPassword);

        getDialog().setTitle(getString(R.string.password_title));
        positiveButton = content.findViewById(R.id.ok_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                success(passwordText.getText().toString());
                onPositiveClick();
            }
        });

        content.findViewById(R.id.cancel_button).setOnClickListener(onNegativeListener);

        // Passing null for the login makes the watcher check only the password.
        installWatcher(null, passwordText);

        return content;
    }

    private void onPositiveClick() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED", "success"));
        dismiss();
    }

    private void installWatcher(EditText userName, EditText password) {
        // The watcher registers itself on the fields in its constructor, so no reference to it
        // needs to be kept.
        new LoginAndPasswordWatcher(userName, password);
    }

    private class LoginAndPasswordWatcher implements TextWatcher {
        /**
         * Stands in for an absent field; it is non-empty so a field that is not shown never blocks
         * OK.
         */
        public static final String NONE = "--none--";
        private final EditText userName;
        private final EditText password;

        private LoginAndPasswordWatcher(EditText userName, EditText password) {
            this.userName = userName;
            this.password = password;

            // Evaluated once before listening, so OK starts disabled when a field starts blank.
            // Example: password box with an empty password gives user "--none--" and pass "", so
            // OK is disabled.
            setContinueButtonState();

            if (userName != null) userName.addTextChangedListener(this);
            if (password != null) password.addTextChangedListener(this);
        }

        private boolean isContinueAllowed() {
            final String user = userName == null ? NONE : userName.getText().toString().trim();
            final String pass = password == null ? NONE : password.getText().toString().trim();

            // Both values are trimmed, so text made only of spaces counts as empty and keeps OK
            // disabled.
            return !(TextUtils.isEmpty(user) || TextUtils.isEmpty(pass));
        }

        private void setContinueButtonState() {
            positiveButton.setEnabled(isContinueAllowed());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setContinueButtonState();
        }
    }
}
