/*
 * Hosts the enrollment screen: it inflates the layout, fills its fields from the application
 * injector and hands input handling to EnrollmentForm, which calls back through
 * EnrollmentFormListener; those callbacks are forwarded to the enrollment controller. Lifecycle
 * steps come in pairs: onResume resumes the form and calls the controller's onCreate, and onPause
 * reverses both by calling the form's onPause and the controller's onDestroy. After each resume,
 * onPostResume runs checks for compatibility mode, a non-primary user, a competing agent
 * (installer builds) and unenrollment by the administrator. Each check can show a dialog, and some
 * of those dialogs finish the activity.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.multiuser.MultiUserService;
import net.quaritor.mobicontrol.ui.EventLogActivity;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;
import net.quaritor.ssl.TrustDialogManager;

/**
 * Activity which allows end user to Enroll
 * to a server.
 */
public class EnrollmentActivity extends Activity implements EnrollmentFormListener {

    /**
     * The popup menu with an entry opening the event log
     */
    private PopupMenu popupMenu;

    /**
     * Filled by injectMembers in onCreate, not by a constructor, because the system creates the
     * activity; every injected field below stays null until that call.
     */
    @Inject
    private BaseEnrollmentActivityController enrollmentController;

    @Inject
    private TrustDialogManager userTrustManager;

    @Inject
    private CommunicationManager communicationManager;

    @Inject
    private DiscoveryManager discoveryManager;

    @Inject
    private AgentManager agentManager;

    @Inject
    private AgentConfiguration agentConfiguration;

    @Inject
    private Logger logger;

    @Inject
    private MultiUserService multiUserService;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    private EnrollmentForm enrollmentForm;

    @Override
    protected void onPause() {
        super.onPause();
        enrollmentForm.onPause();
        // Reads the top activity of the current task for the debug line below; get(0) assumes the
        // returned list holds at least one task.
        ComponentName info = ((ActivityManager.RunningTaskInfo) ((ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0)).topActivity;
        // Paired with enrollmentController.onCreate in onResume, so the controller is torn down
        // and set up again on every pause and resume cycle, not once per activity instance.
        enrollmentController.onDestroy();
        logger.debug("Enrollment Activity OnPause:" + info.getClassName() + info.hashCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before everything else here, because the installer check, the form
        // set-up and the logging all use injected members.
        BaseApplication.getInjector().injectMembers(this);
        setContentView(R.layout.enrollment);

        // Installer builds show their own logo and, when a connection configuration is already
        // present, connect at once without waiting for the user to enroll.
        if (discoveryManager.isThisInstaller()) {
            ImageView logo = (ImageView) findViewById(R.id.mobiLogo);
            logo.setImageResource(R.drawable.installerlogo);
            if (agentManager.hasConnectionConfiguration()) {
                logger.debug("[EnrollmentActivity] Start with McSetup file");
                communicationManager.connect();
            }
        }
        // The form looks up its views on this activity, so setContentView must already have run;
        // this is passed both as the view parent and as the listener for enrollment actions.
        enrollmentForm.onCreate(this,savedInstanceState,this);
        initPopupMenu();
        logger.debug("[EnrollmentActivity] onCreate() Intent that started activity:" + getIntent().toString());
    }

    /**
     * Keeps the base menu items and appends one entry for the event log.
     */
    private void initPopupMenu() {
        popupMenu = new PopupMenu(this) {
            @Override
            protected List<Button> onCreatePopupMenu() {
                List<Button> menuItems = super.onCreatePopupMenu();
                Button logButton = newItem();
                logButton.setText(getString(R.string.str_tab_log));
                menuItems.add(logButton);
                return menuItems;
            }

            @Override
            protected void onMenuItemSelected(View v) {
                // Every selection starts the event log activity, because v is not inspected here.
                super.onMenuItemSelected(v);
                startActivity(new Intent(getApplicationContext(), EventLogActivity.class));
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean success = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the release of the menu key toggles the popup and returns true. The key press and
        // all other keys go to the default dispatch, and its result is returned for them.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            popupMenu.togglePopupMenu();
        } else {
            success = super.dispatchKeyEvent(event);
        }
        return success;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the trust dialog manager this activity while it is resumed; onDestroy hands it
        // back through resetActivity.
        userTrustManager.setActivity(this);
        enrollmentForm.onResume();
        enrollmentController.onCreate(this);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        Intent intent = getIntent();
        logger.debug("[EnrollmentActivity] onPostResume() Intent that started activity:" + intent.toString());
        // These checks run after every resume, so a dialog reappears each time the activity
        // returns while its condition still holds; the unenrolled notice is the exception, because
        // its flag is cleared once shown.
        checkForCompatibilityMode();
        checkMultiUserCompatibility();
        if (discoveryManager.isThisInstaller()) {
            logger.debug("[EnrollmentActivity] This is installer");
            checkForConcurrentGenericAgent();
        }
        checkForUnenrolledByAdmin();
    }

    private void checkForUnenrolledByAdmin() {
        if (enrollmentController.isUnEnrolledByAdmin()) {
            SafeDialog.Builder safeBuilder = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
            safeBuilder.setMessage(getString(R.string.unenrolled_by_admin));
            safeBuilder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            safeBuilder.create().show();
            // Clearing the flag right after the dialog is shown makes the notice appear once, even
            // though this check runs on every resume.
            enrollmentController.removeUnenrolledByAdmin();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        enrollmentForm.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userTrustManager.resetActivity(this);
    }

    /**
     * The default back handling is not called; the form decides whether to collapse the extra
     * fields or finish the activity.
     */
    @Override
    public void onBackPressed() {
        enrollmentController.onBackPressed();
        enrollmentForm.onBackPressed();
    }


    @Override
    public void onValidationError(String error) {
        enrollmentController.showError(error);
    }

    /**
     * ID enrollment and deployment server enrollment go to separate controller entry points; the
     * form chooses between them from the model's validity flags.
     */
    @Override
    public void onIdEnrollment(final EnrollmentModel model) {
        enrollmentController.onIdEnrollment(model);
    }

    @Override
    public void onDeploymentServerEnrollment(EnrollmentModel model) {
        enrollmentController.onDeploymentServerEnrollment(model);
    }

    /**
     * Shown when another agent is installed; pressing Close finishes the activity, so enrollment
     * cannot go on beside that agent.
     */
    private void showCancelBox() {
        SafeDialog.Builder safeBuilder = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        safeBuilder.setMessage(R.string.detecting_anther_agent_message);
        safeBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        safeBuilder.create().show();
    }

    private void checkForConcurrentGenericAgent() {
        if (discoveryManager.isAgentInstalled()) {
            logger.debug("[EnrollmentActivity] Show cancel box another agent has been installed %s", discoveryManager.getInstalledAgentBundleId());
            showCancelBox();
        }
    }

    private void checkForCompatibilityMode() {
        ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();

        // In compatibility mode the dialog offers two choices: close this screen, or uninstall
        // this package.
        if (apiConfiguration.hasActiveMdm(Mdm.COMPATIBILITY)) {
            logger.debug("Compatibility mode found, launching message box " + getClass().toString());

            showSafeDialog(apiConfiguration.getCompatibilityMessageId());
        }
    }

    private void showSafeDialog(int messageId) {
        SafeDialog.Builder safeBuilder =
                new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        safeBuilder.setMessage(messageId);
        safeBuilder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        safeBuilder.setNegativeButton(R.string.str_uninstallApp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An active device admin package cannot be removed, so admin rights are dropped
                // first when they are active.
                if (deviceAdministrationManager.isAdminActive()) {
                    deviceAdministrationManager.disableAdmin();
                }
                // Builds a package: URI for this app's own package name; ACTION_DELETE with that
                // URI opens the system uninstall prompt.
                Uri packageURI = Uri.parse(String.format("package:%s", getPackageName()));
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            }
        });
        safeBuilder.show();
    }

    private void checkMultiUserCompatibility() {
        // The Close button cancels the dialog rather than dismissing it, so the cancel listener's
        // finish() runs both on Close and on any other cancel.
        if (!multiUserService.isCurrentUserPrimary()) {
            SafeDialog.Builder safeBuilder =
                    new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));

            safeBuilder.setMessage(R.string.non_primary_user_not_supported);
            safeBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            safeBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });

            safeBuilder.show();
        }
    }

}
