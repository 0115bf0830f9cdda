package net.quaritor.mobicontrol.policies;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.inject.Key;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.sdcard.SdCardStateListener;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;
import net.quaritor.mobicontrol.ui.PasswordPolicyDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The policies on a device without a management API, from the agent's start with the deployment
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class GenericPoliciesTest {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    private static DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static ComponentName admin() {
        return get(Key.get(ComponentName.class, Admin.class));
    }

    /**
     * The user accepts the administrator: the platform activates it and tells its receiver.
     */
    private static void activateAdmin() throws Exception {
        shadowOf(devicePolicyManager()).setActiveAdmin(admin());
        application().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin()));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(AdminContext.class).isAdminActive();
            }
        });
        // The features that activation applies are in place before the test goes on.
        AgentDevice.drainPipeline();
    }

    @Test
    public void featureControlReportsTheFeaturesTheDeviceCannotSwitchAndRadioCommandsSwitchRadios() throws Exception {
        device = PolicyDevice.connect();
        activateAdmin();

        device.run("writeprivateprofstring DeviceFeature DisableCamera 1\napply featurecontrol");
        assertEquals("DisableCamera", device.awaitNotice(McEvent.FEATURE_NOT_SUPPORTED.toInt()));

        device.run("setradioenable wifi 0\nsetmobiledata 1");
        assertFalse(((WifiManager) application().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertTrue(((TelephonyManager) application().getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
    }

    @Test
    public void deviceAdminIsRequestedActivatedByTheUserAndGivenUpOnCommand() throws Exception {
        device = PolicyDevice.connect();
        final PendingActionManager pendingActions = get(PendingActionManager.class);

        device.run("__devadmin 1");
        assertTrue(pendingActions.hasPendingActionsByType(PendingActionType.DEVICE_ADMIN));

        final Intent request = new Intent(application(), ActivateAdminActivity.class)
                .setAction(application().getPackageName() + ".DEVICE_ADMIN");
        final ActivityController<ActivateAdminActivity> controller = Robolectric.buildActivity(ActivateAdminActivity.class, request).setup();
        final ShadowActivity activity = shadowOf(controller.get());
        final Intent prompt = activity.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
        assertEquals(admin(), prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        activateAdmin();
        activity.receiveResult(prompt, Activity.RESULT_OK, null);
        assertFalse(pendingActions.hasPendingActionsByType(PendingActionType.DEVICE_ADMIN));
        assertTrue(controller.get().isFinishing());

        device.run("__devadmin 0");
        assertFalse(devicePolicyManager().isAdminActive(admin()));
    }

    @Test
    public void passwordPolicyIsAppliedKeptThroughAResetAndWarnedOfBeforeExpiry() throws Exception {
        device = PolicyDevice.connect();
        activateAdmin();
        final DevicePolicyManager policies = devicePolicyManager();

        device.run("writeprivateprofstring Auth PWQ 2\nwriteprivateprofstring Auth PWML 6\n"
                + "writeprivateprofstring Auth MPA 7\napply auth");
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return policies.getPasswordExpirationTimeout(admin()) == 7 * DAY;
            }
        });
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, policies.getPasswordQuality(admin()));
        assertEquals(6, policies.getPasswordMinimumLength(admin()));

        device.run("resetpassword 123456");
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "123456".equals(shadowOf(policies).getLastSetPassword())
                        && policies.getPasswordExpirationTimeout(admin()) == 7 * DAY;
            }
        });

        device.run("writeprivateprofstring Auth PWML 8\n__setauth\nunlock");
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return policies.getPasswordMinimumLength(admin()) == 8 && "".equals(shadowOf(policies).getLastSetPassword());
            }
        });

        shadowOf(policies).setPasswordExpiration(admin(), System.currentTimeMillis() + 2 * DAY);
        application().sendBroadcast(new Intent("net.quaritor.mobicontrol.password.CHECK_EXPIRING").addCategory("net.quaritor.mobicontrol"));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(PendingActionManager.class).hasPendingActionsByType(PendingActionType.PASSWORD_EXPIRING);
            }
        });
        assertFalse(get(PendingActionManager.class).hasPendingActionsByType(PendingActionType.PASSWORD_EXPIRED));

        get(ModalActivityManager.class).startModalActivity(application(), new Intent(application(), PasswordPolicyDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PasswordPolicyDialogActivity.PASSWORD_STATUS, PasswordPolicyDialogActivity.PASSWORD_EXPIRING));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(PasswordPolicyDialogActivity.class, shadowOf(application()).getNextStartedActivity()).setup();
        assertEquals(application().getString(R.string.str_passwordexpiringdialog_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Set a device password that meets the policy: At least 8 characters. Type: numeric.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsgboxText)).getText().toString());
    }

    @Test
    public void storageEncryptionTheDeviceCannotDoIsReported() throws Exception {
        device = PolicyDevice.connect();
        activateAdmin();

        device.run("__setencryption 1 0");
        assertNotNull(device.awaitNotice(McEvent.FEATURE_NOT_SUPPORTED.toInt()));
    }

    @Test
    public void volumesAreListedAndFormattedAndTheirChangesHeard() throws Exception {
        final File card = new File(application().getCacheDir(), "card");
        assertTrue(new File(card, "DCIM").mkdirs());
        shadowOf((StorageManager) application().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("public:179,1", card, "SD card", UserHandle.of(0), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        device = PolicyDevice.connect();
        final List<SdCardState> changes = new ArrayList<>();
        get(SdCardManager.class).addSdCardStateListener(new SdCardStateListener() {
            @Override
            public void onSdCardStateChanged(final SdCardMount mount, final SdCardState oldState, final SdCardState newState) {
                changes.add(newState);
            }
        });

        device.run("list_volumes");
        assertEquals("1:" + card + ",R,mounted ", device.awaitNotice(McEvent.CUSTOM_MESSAGE.toInt()));

        device.run("format_volume " + card);
        assertEquals(application().getString(R.string.volume_reset_okay, card.toString()),
                device.awaitNotice(McEvent.CUSTOM_MESSAGE.toInt()));
        assertFalse(new File(card, "DCIM").exists());

        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_REMOVED);
        application().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(card)));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changes.contains(SdCardState.SD_CARD_REMOVED);
            }
        });
    }
}
