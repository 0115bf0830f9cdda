/*
 * Dialog fragment that prompts the user to set a new password. The PASSWORD_STATUS argument picks
 * the title. Together with the stored policy and the active password check, it also decides
 * whether the dialog is shown at all. The message appends the active policy's warning text, and OK
 * opens the system new-password screen. The injected fields are set only in onCreate, which runs
 * before onCreateView, so the display check can use them.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionPolicyDialogFragment;

public class PasswordPolicyPendingActionFragment extends PendingActionPolicyDialogFragment {
    /**
     * Bundle key whose int value is one of the four status constants below.
     */
    public static final String PASSWORD_STATUS = "password_status";
    public static final int PASSWORD_AGE_OK = 0;
    public static final int PASSWORD_EXPIRING = 1;
    public static final int PASSWORD_EXPIRED = 2;
    public static final int PASSWORD_ADMIN_PROMPT_CHANGE = 3;

    @Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;
    @Inject
    private PasswordPolicyStorage storage;
    @Inject
    private Logger logger;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not built by the injector, so its members are injected here and are null
        // before this call.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = null;

        boolean shouldDisplay = shouldDisplayDialog();

        if (shouldDisplay) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // When nothing needs showing, the fragment dismisses itself and returns a null view.
            dismiss();
        }

        return view;
    }

    @Override
    protected String getMessage() {
        // For PATTERN quality the warning text carries no length part, only the quality
        // description.
        return getString(R.string.str_passwordpolicydialog_content) + getAuthenticationPolicy();
    }

    @Override
    protected String getTitle() {
        String title = "";
        // A missing key reads as 0, which is PASSWORD_AGE_OK. Any value outside 0 to 3 leaves the
        // title empty.
        switch (getArguments().getInt(PASSWORD_STATUS)) {
            case PASSWORD_AGE_OK:
                title = getString(R.string.str_passwordpolicydialog_title);
                break;

            case PASSWORD_EXPIRING:
                title = getString(R.string.str_passwordexpiringdialog_title);
                break;

            case PASSWORD_EXPIRED:
                title = getString(R.string.str_passwordexpireddialog_title);
                break;

            case PASSWORD_ADMIN_PROMPT_CHANGE:
                title = getString(R.string.str_passwordchangedialog_title);
                break;

            default:
                title = "";
                break;
        }

        return title;
    }

    @Override
    protected void onMessageBoxOkPressed() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // With both flags, an existing instance of the password screen already in the task is
        // reused and the activities above it are cleared, instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private String getAuthenticationPolicy() {
        PasswordPolicy currentPolicy = passwordPolicyProcessor.getActivePolicy();

        logger.debug("[PasswordPolicyPendingActionFragment][getAuthenticationPolicy] current policy [%s]",
                currentPolicy.getPasswordQuality());

        final String sPolicy = currentPolicy.getWarningText(getActivity());
        logger.debug("[PasswordPolicyPendingActionFragment][getAuthenticationPolicy] sPolicy [%s]", sPolicy);

        return sPolicy;
    }

    private boolean shouldDisplayDialog() {
        int passwordStatus = getArguments().getInt(PASSWORD_STATUS, PASSWORD_AGE_OK);

        PasswordPolicy policy = storage.read();

        // Shows when the stored quality is UNSPECIFIED, or the status is expiring, expired or
        // admin prompt, or the active password fails the policy. For example, status 0, another
        // stored quality and a sufficient password give false.
        return policy.getPasswordQuality() == DefaultPasswordQuality.UNSPECIFIED
                || passwordStatus != PASSWORD_AGE_OK
                || !passwordPolicyProcessor.isActivePasswordSufficient();
    }
}
