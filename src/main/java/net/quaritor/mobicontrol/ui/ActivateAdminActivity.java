package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Activity which is launched to enable device admin.
 * <p/>
 * If Control is not a Device Admin, this activity asks the user for permission to become one. If the user
 * accepts, the admin notification is removed, otherwise the cancellation is reported on the message bus.
 */
public class ActivateAdminActivity extends Activity {

    /**
     * Request code for the system admin prompt. onActivityResult handles only results with this
     * code and passes any other to the superclass.
     */
    public static final int DEVICE_ADMIN_ACTION = 1;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;
    @Inject
    private AdminNotificationManager notificationManager;
    @Inject
    private MessageBus messageBus;
    @Inject
    @Admin
    private ComponentName deviceAdmin;

    @Inject
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injected fields stay null until this call, so it must come after super.onCreate and
        // before the first use of logger.
        BaseApplication.getInjector().injectMembers(this);
        logger.debug("[%s][onCreate] calling applyAdmin", getClass().getSimpleName());
        // A launch intent with no action or a different action leaves this activity open without
        // prompting.
        applyAdmin(getIntent().getAction());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.debug("[%s][onNewIntent] - begin", getClass().getSimpleName());
        super.onNewIntent(intent);

        // The new intent is read directly, because getIntent() still returns the intent that first
        // created the activity.
        String action = intent.getAction();
        logger.debug("[%s][onNewIntent] - action: %s", getClass().getSimpleName(), action);
        applyAdmin(action);
        logger.debug("[%s][onNewIntent] - end", getClass().getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DEVICE_ADMIN_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                // Active admin was activated
                logger.info("[%s][onActivityResult] User enabled DeviceAdmin", getClass().getSimpleName());
                notificationManager.removeNotification();

            } else {
                logger.info("[%s][onActivityResult] User rejected DeviceAdmin", getClass().getSimpleName());
                // Every result other than RESULT_OK counts as a rejection, including backing out
                // of the system screen. The cancellation is posted before the activity finishes.
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.admin.onEnableCanceled");
                if (data == null) {
                    // Active admin was disabled
                    logger.info("[%s][onActivityResult] User disabled DeviceAdmin %s", getClass().getSimpleName(), resultCode);
                } else {
                    logger.info("[%s][onActivityResult] User disabled DeviceAdmin: %s %s %s",
                            getClass().getSimpleName(), data.getAction(), data.getCategories(), resultCode);
                }
            }
            // The activity closes after either outcome, but only for its own request code.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Apply admin action: Ask for MDM Device Admin only if Control is not an Device Admin active at the moment.
     *
     * @param action if activated by a intent an action can be set.
     */
    private void applyAdmin(String action) {
        logger.debug("[%s][applyAdmin] - started - action: %s", getClass().getSimpleName(), action);

        // The expected action is the package name plus ".DEVICE_ADMIN". For example, package "a.b"
        // expects "a.b.DEVICE_ADMIN".
        String appAdminAction = getApplicationContext().getPackageName() + ".DEVICE_ADMIN";
        // If admin is already active, no prompt is started and the activity stays open.
        if (action != null && action.equals(appAdminAction) && !deviceAdministrationManager.isAdminActive()) {
            startDeviceAdminIntent();
        }
    }

    /**
     * Start the system intent which asks the user to activate Control as device admin.
     */
    private void startDeviceAdminIntent() {
        Intent devAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        devAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        devAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description));
        startActivityForResult(devAdminIntent, DEVICE_ADMIN_ACTION);
    }
}
