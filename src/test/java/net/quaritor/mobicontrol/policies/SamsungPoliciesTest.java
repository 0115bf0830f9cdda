package net.quaritor.mobicontrol.policies;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseState;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.app.enterprise.multiuser.MultiUserManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserManager;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.BroadcastReceiver.DelayedBroadcastReceiver;
import net.quaritor.mobicontrol.SamsungCoreMdmV1Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV1Platform10Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV2Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV3Module;
import net.quaritor.mobicontrol.SamsungCoreMdmV4Module;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungMdmDetector;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyCollection;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.module.GuiceChef;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.ui.StorageEncryptionDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The policies through the device maker's API (its stand-in), from the agent's start with the
 * deployment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PolicyDevice.SamsungApplication.class)
public class SamsungPoliciesTest {
    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    private static EnterpriseDeviceManager maker() {
        return new EnterpriseDeviceManager(application());
    }

    private static ComponentName admin() {
        return get(Key.get(ComponentName.class, Admin.class));
    }

    private static void await(final Callable<Boolean> condition) throws Exception {
        PolicyDevice.await(condition);
    }

    /**
     * The agent makes itself administrator without asking when it starts.
     */
    private static void awaitSilentActivation() throws Exception {
        get(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin());
            }
        });
        AgentDevice.application().sendBroadcast(new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin()));
        shadowOf(Looper.getMainLooper()).idle();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(AdminContext.class).isAdminActive();
            }
        });
        // The features that activation applies are in place before a test's own commands.
        AgentDevice.drainPipeline();
    }

    @Test
    public void featureControlSwitchesTheMakersRestrictionsReportsUnknownKeysAndRollsBack() throws Exception {
        device = PolicyDevice.connect();
        awaitSilentActivation();
        final RestrictionPolicy restrictions = maker().getRestrictionPolicy();
        shadowOf((UserManager) application().getSystemService(Context.USER_SERVICE)).setSupportsMultipleUsers(true);

        device.run("writeprivateprofstring DeviceFeature DisableCamera 1\n"
                + "writeprivateprofstring DeviceFeature DisableMultiUser 1\n"
                + "writeprivateprofstring DeviceFeature DisableTeleporter 1\napply featurecontrol");
        assertEquals("DisableTeleporter", device.awaitNotice(McEvent.FEATURE_NOT_SUPPORTED.toInt()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !restrictions.isCameraEnabled(false) && !MultiUserManager.getInstance(application()).multipleUsersAllowed();
            }
        });

        get(MessageBus.class).sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return restrictions.isCameraEnabled(false) && MultiUserManager.getInstance(application()).multipleUsersAllowed();
            }
        });
    }

    @Test
    public void adminIsActivatedSilentlyAndItsRemovalBlockedOnCommand() throws Exception {
        device = PolicyDevice.connect();
        awaitSilentActivation();

        device.run("devadmin 1");
        assertFalse(maker().getAdminRemovable());
        device.run("devadmin 0");
        assertTrue(maker().getAdminRemovable());
    }

    @Test
    public void storageEncryptionIsAskedOfTheUserDoneThroughTheMakersApiAndSettledWhenMediaMounts() throws Exception {
        device = PolicyDevice.connect();
        awaitSilentActivation();
        final PendingActionManager pendingActions = get(PendingActionManager.class);

        device.run("__setencryption 1 0");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pendingActions.hasPendingActionsByType(PendingActionType.ENCRYPTION);
            }
        });

        get(ModalActivityManager.class).startModalActivity(application(), new Intent(application(), StorageEncryptionDialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isEncrypt", true).putExtra("isInternalStorage", true));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(StorageEncryptionDialogActivity.class, shadowOf(application()).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMsgBoxOk).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return maker().getSecurityPolicy().isInternalStorageEncrypted();
            }
        });

        // The system hands the media broadcast to the manifest's receiver (Robolectric matches no
        // manifest filter with a data scheme).
        new DelayedBroadcastReceiver().onReceive(application(), new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard")));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pendingActions.hasPendingActionsByType(PendingActionType.ENCRYPTION);
            }
        });
    }

    @Test
    public void makersConfigurationBindsItsApiSetsTheLockScreenAndReportsElmUsersAndContainers() throws Exception {
        device = PolicyDevice.connect();
        awaitSilentActivation();
        assertTrue(get(AgentConfiguration.class).getApiConfiguration().hasActiveMdm(EnumSet.of(Mdm.SAMSUNG_MDM401)));
        get(EnterpriseLicenseManager.class);
        assertEquals("1", device.getDeviceInfo().getString("ELM"));

        device.run("writeprivateprofstring LockscreenString Message \"Property of ACME\"\napply LockscreenString\n"
                + "writeprivateprofstring LockscreenOverlay EnterpriseName ACME\napply LockscreenOverlay");
        final EnterpriseState state = EnterpriseState.of(application());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Property of ACME".equals(state.text("lockScreenString")) && state.get("lso.overlay") != null;
            }
        });

        final ContainerManager containers = get(ContainerManager.class);
        assertEquals(1, containers.getOwnedContainers().size());
        assertTrue(containers.lookupContainerPolicy(containers.getOwnedContainers().get(0), DeviceFeaturePolicyCollection.class)
                .isFeatureSupported("DisableMultiUser"));
    }

    @Test
    public void eachApiVersionGetsItsCoreModule() throws Exception {
        // The agent has detected its own configuration before the device's version changes.
        get(AgentConfiguration.class);
        final List<Class<? extends AbstractModule>> cores = Arrays.<Class<? extends AbstractModule>>asList(
                SamsungCoreMdmV1Platform10Module.class, SamsungCoreMdmV1Module.class, SamsungCoreMdmV2Module.class,
                SamsungCoreMdmV3Module.class, SamsungCoreMdmV4Module.class);
        final GuiceChef chef = GuiceChef.from(new ModulesRegistry(cores).getRegistry());
        final String[] versions = {"1", "2_1", "3", "4_0_1"};
        final Class<?>[] expected = {SamsungCoreMdmV1Module.class, SamsungCoreMdmV2Module.class, SamsungCoreMdmV3Module.class,
                SamsungCoreMdmV4Module.class};
        for (int i = 0; i < versions.length; i++) {
            SystemProperties.set(EnterpriseDeviceManager.SDK_VERSION_PROPERTY, versions[i]);
            final Mdm mdm = new SamsungMdmDetector(application()).detectPrimaryMdm();
            final List<Module> modules = chef.findRecipeFor(new ApiConfiguration(Vendor.SAMSUNG, Build.VERSION.SDK_INT, true,
                    Optional.absent(), EnumSet.of(mdm), mdm.listSupportedMdms(), 0)).createModules(application());
            assertEquals(expected[i], modules.get(0).getClass());
            final Injector injector = Guice.createInjector(modules);
            injector.getInstance(RestrictionPolicy.class).setCameraState(false);
            assertFalse(maker().getRestrictionPolicy().isCameraEnabled(false));
            maker().getRestrictionPolicy().setCameraState(true);
            assertEquals(i >= 2, injector.getExistingBinding(Key.get(EmailPolicy.class)) != null);
        }
    }
}
