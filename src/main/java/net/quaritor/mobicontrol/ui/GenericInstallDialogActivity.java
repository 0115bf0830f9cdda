/*
 * Shows a policy dialog asking the user to install a package; when the user presses OK, the
 * package named by the packageName intent extra is handed to ApplicationInstallationService for
 * installation into internal memory. Service failures are logged and not rethrown.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;

/**
 * Generic dialog asking the user to install the package named in the intent.
 */
public class GenericInstallDialogActivity extends PolicyDialogActivity {

    public static final String EXTRA_PACKAGE_NAME = "packageName";
    @Inject
    private ApplicationInstallationService applicationInstallationService;

    @Override
    protected void setTextMessages(MessageBoxDialog msg) {
        msg.setTitle(getString(R.string.str_install_generic_dialog_title));
        msg.setMessage(getString(R.string.str_install_generic_dialog_message));
    }

    @Override
    protected void onMessageBoxOkPressed() {
        try {
            // The extra is read at the moment OK is pressed and is passed on unchecked, even when
            // missing.
            String packageFileName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
            getLogger().info("[GenericInstallDialogActivity][onMessageBoxOkPressed] - installing the application: %s", packageFileName);
            applicationInstallationService.installApplication(packageFileName, StorageType.INTERNAL_MEMORY);
        } catch (ApplicationServiceException e) {
            getLogger().error("[GenericInstallDialogActivity][onMessageBoxOkPressed] - failed!", e);
        }
    }
}
