package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdmin;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfigurationStorage;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.debug.DebugReportAction;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.modalactivity.ModalActivityDialog;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.supportinfo.SupportInfoSettingsStorage;
import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent's screens, each opened on the agent's start as the agent opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgentScreensTest {
    private static final String DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";

    private DeploymentServerPeer server;

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
    }

    private static Intent nextActivity() {
        return shadowOf(application()).getNextStartedActivity();
    }

    /**
     * Waits for the stand-in to receive a message, running the agent's looper and services meanwhile.
     */
    private DeploymentServerPeer.Packet awaitPacket(final int type) throws Exception {
        final DeploymentServerPeer.Packet[] packet = new DeploymentServerPeer.Packet[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {
                packet[0] = server.await(type, 20);
                return packet[0] != null;
            }
        });
        return packet[0];
    }

    private static Intent awaitActivity() throws Exception {
        return awaitActivity(null);
    }

    /**
     * The next screen started, or the next one of the given type when one is given.
     */
    private static Intent awaitActivity(final Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextActivity();
                return next[0] != null && (type == null || type.getName().equals(next[0].getComponent().getClassName()));
            }
        });
        return next[0];
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(final Class<T> type, final Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The task list the system keeps: the enrollment screen reads its top activity when paused.
     */
    private static EnrollmentActivity openEnrollment() {
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(application(), EnrollmentActivity.class);
        shadowOf((ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(EnrollmentActivity.class).setup().get();
    }

    /**
     * The user trusts the stand-in's certificate in the dialog the agent shows on the enrollment
     * screen, once the refused connection is closed.
     */
    private static void acceptServerCertificate() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_yes) != null;
            }
        });
        AgentDevice.awaitState(StateId.DISCONNECTED);
        Screens.save(ShadowDialog.getLatestDialog(), "enrollment-trust");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    private static void type(final Activity activity, final int field, final String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void enroll(final Activity activity) {
        activity.findViewById(R.id.EnrollmentBtn).performClick();
        idle();
    }

    @Test
    public void launcherOpensEnrollmentUntilTheDeviceIsConfiguredThenTheMainScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(EnrollmentActivity.class.getName(), awaitActivity().getComponent().getClassName());

        configure(5494);
        get(MessageBus.class).sendMessageSilently(Message.forDestination(DEVICE_READY));
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent main = awaitActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("app_starting", false));
    }

    @Test
    public void aLauncherIntentWithExtrasOpensTheMainScreenOfAConfiguredDevice() throws Exception {
        configure(5494);
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("startedFrom", 0));
        assertEquals(Main.class.getName(), awaitActivity().getComponent().getClassName());
    }

    @Test
    public void enrollmentByIdRejectsBadIdsAndOpensTheMainScreenOnceTheEnrollmentServerConfiguresTheAgent() throws Exception {
        server = DeploymentServerPeer.withTls(0, System.out);
        server.setResultCode(401);
        set("Enrolment", "DefaultServerName", "127.0.0.1:" + server.getPort());
        AgentDevice.startService();
        final EnrollmentActivity enrollment = openEnrollment();
        Screens.save(enrollment, "enrollment");

        type(enrollment, R.id.EnrollmentIdField, "ab");
        enroll(enrollment);
        assertEquals(enrollment.getString(R.string.EnrollmentWrongInput), toast());
        type(enrollment, R.id.EnrollmentIdField, "ab#cd");
        enroll(enrollment);
        assertEquals(enrollment.getString(R.string.EnrollmentWrongInput), toast());

        type(enrollment, R.id.EnrollmentIdField, "QA1234");
        enroll(enrollment);
        Screens.save(ShadowDialog.getLatestDialog(), "enrollment-progress");
        assertEquals("QA1234", get(ConnectionSettings.class).getEnrollmentId().orNull());
        acceptServerCertificate();
        assertNotNull(awaitPacket(DeploymentServerPeer.DEVICE_INFO));
        server.send(DeploymentServerPeer.DEVICE_CONFIG, 0, DeploymentServerPeer.config("DeviceID=D1;DeviceName=Agent"));
        assertTrue(awaitActivity(Main.class).getBooleanExtra("app_starting", false));
    }

    @Test
    public void enrollmentByServerAddressAsksForTheSiteNameThenConnectsToThatAddress() throws Exception {
        server = DeploymentServerPeer.withTls(0, System.out);
        AgentDevice.startService();
        final EnrollmentActivity enrollment = openEnrollment();

        type(enrollment, R.id.EnrollmentIdField, "127.0.0.1:" + server.getPort());
        enroll(enrollment);
        assertTrue(enrollment.findViewById(R.id.EnrollmentSiteName).isShown());
        assertFalse(enrollment.findViewById(R.id.EnrollmentIdField).isShown());
        assertEquals(enrollment.getString(R.string.str_btn_continue), ((Button) enrollment.findViewById(R.id.EnrollmentBtn)).getText().toString());
        Screens.save(enrollment, "enrollment-site-name");

        enroll(enrollment);
        assertEquals(enrollment.getString(R.string.EnrollmentMissingSiteName), toast());

        type(enrollment, R.id.EnrollmentSiteName, "Site");
        type(enrollment, R.id.EnrollmentDeviceClass, "Phones");
        enroll(enrollment);
        acceptServerCertificate();
        final DeploymentServerPeer.Packet deviceInfo = awaitPacket(DeploymentServerPeer.DEVICE_INFO);
        assertNotNull(deviceInfo);
        assertTrue(deviceInfo.body().readString().contains("Class=\"Phones\""));

        server.send(DeploymentServerPeer.DEVICE_CONFIG, 0, DeploymentServerPeer.config("DeviceID=D1;DeviceName=Agent"));
        assertTrue(awaitActivity(Main.class).getBooleanExtra("app_starting", false));
    }

    @Test
    public void anIdWithTheDebugMarkerEnrollsInDebugModeAndBackLeavesTheServerAddressStep() throws Exception {
        set("Enrolment", "DefaultServerName", "127.0.0.1:1");
        final EnrollmentActivity enrollment = openEnrollment();
        type(enrollment, R.id.EnrollmentIdField, "!QA1234");
        enroll(enrollment);
        assertTrue(get(AgentManager.class).isDebugVersion());
        assertEquals("QA1234", get(ConnectionSettings.class).getEnrollmentId().orNull());

        type(enrollment, R.id.EnrollmentIdField, "ds.example.com");
        enroll(enrollment);
        assertTrue(enrollment.findViewById(R.id.EnrollmentSiteName).isShown());
        enrollment.onBackPressed();
        assertTrue(enrollment.findViewById(R.id.EnrollmentIdField).isShown());
        assertFalse(enrollment.findViewById(R.id.EnrollmentSiteName).isShown());
        assertEquals("ds.example.com", ((EditText) enrollment.findViewById(R.id.EnrollmentIdField)).getText().toString());

        // The menu key's popup opens the event log.
        enrollment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        final PopupWindow menu = shadowOf(application()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        assertFalse(menu.isShowing());
        Screens.save(open(EventLogActivity.class, awaitActivity(EventLogActivity.class)), "event-log");
    }

    @Test
    public void messageBoxesWaitTheirTurnAndAnswerYesOrTheirTimeoutCode() throws Exception {
        final ModalActivityManager boxes = get(ModalActivityManager.class);
        final ModalActivityDialog question = boxes.startModalActivity(application(),
                new MessageBoxParams().withMessage("Continue?").withType(0x24).createIntent(application()));
        final ModalActivityDialog timed = boxes.startModalActivity(application(),
                new MessageBoxParams().withMessage("Closing soon").withTimeOut(2)
                        .withTimeoutResultCode(32000).createIntent(application()));
        final MessageBoxDialogActivity first = openBox(awaitActivity());
        idle();
        assertNull(nextActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMsgBoxOk).performClick();
        assertEquals(6, question.waitResult(1000));
        assertTrue(first.isFinishing());

        final MessageBoxDialogActivity second = openBox(awaitActivity());
        assertEquals("Closing soon", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsgboxText)).getText().toString());
        AgentDevice.passTime(2000);
        assertTrue(second.isFinishing());
        assertEquals(32000, timed.waitResult(1000));
    }

    /**
     * Opens the screen the message box intent resolves to.
     */
    @SuppressWarnings("unchecked")
    private static MessageBoxDialogActivity openBox(final Intent box) throws ClassNotFoundException {
        final ResolveInfo screen = application().getPackageManager().resolveActivity(box, 0);
        return Robolectric.buildActivity((Class<? extends MessageBoxDialogActivity>) Class.forName(screen.activityInfo.name), box).setup().get();
    }

    @Test
    public void mainScreenShowsDeviceConfigurationMessagesEventLogSupportAndCatalogTabs() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        server.queue(DeploymentServerPeer.SCRIPT, DeploymentServerPeer.script("log -w \"Battery low\""));
        configure(server.getPort());
        AgentDevice.startService();
        assertNotNull(awaitPacket(DeploymentServerPeer.DEVICE_INFO));
        get(MessageCenterService.class).addMessage("Hello from the server", false, 0, 0x40);
        final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        final Main main = controller.get();
        idle();
        final Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        assertTrue(shown instanceof DeviceConfigurationFragment);
        assertEquals(main.getString(R.string.device_details_title), ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertTrue(((ListView) shown.getView().findViewById(android.R.id.list)).getAdapter().getCount() > 5);
        Screens.save(main, "main-device-configuration");

        main.findViewById(R.id.btn_slide).performClick();
        Screens.endAnimations(main);
        Screens.save(main, "main-menu");
        final ListView menu = (ListView) main.findViewById(R.id.menu);
        assertEquals(6, menu.getAdapter().getCount());

        menu.performItemClick(null, 3, 3);
        idle();
        Screens.save(main, "main-messages");
        final ListView messages = (ListView) main.findViewById(android.R.id.list);
        assertEquals(1, messages.getAdapter().getCount());
        // Leaving the app and coming back keeps the delete-all button.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_settings_button).getVisibility());
        messages.performItemClick(null, 0, 0);
        Screens.endAnimations(main);
        assertEquals("Hello from the server", ((TextView) main.findViewById(R.id.message_body)).getText().toString());
        Screens.save(main, "main-message-details");

        menu.performItemClick(null, 4, 4);
        Screens.endAnimations(main);
        assertEquals(main.getString(R.string.str_tab_log), ((TextView) main.findViewById(R.id.title)).getText().toString());
        // The server's script writes to the journal that the tab reads.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Screens.endAnimations(main);
                return logLines(main).contains("Battery low");
            }
        });
        // Without an FTP server in settings the report is not sent, which the log then lists.
        main.findViewById(R.id.btnExportDebugReport).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(R.string.str_toastExportDebugReport_Failed).equals(toast());
            }
        });
        assertTrue(main.findViewById(R.id.btnExportDebugReport).isEnabled());
        // The day's group, opened, with the failure among the agent's lines.
        Screens.endAnimations(main);
        assertTrue(logLines(main).contains(main.getString(R.string.str_toastExportDebugReport_Failed)));
        Screens.save(main, "main-event-log");

        // Without support info the tab says so; once the server sets it, the tab shows it.
        menu.performItemClick(null, 5, 5);
        Screens.endAnimations(main);
        assertEquals(main.getString(R.string.support_title), ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertTrue(main.findViewById(R.id.support_no_image_provided_section).isShown());
        assertFalse(main.findViewById(R.id.all_support_info_section).isShown());
        Screens.save(main, "main-support-none");
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("writeprivateprofstring SupportInfo CompanyName Acme\n"
                + "writeprivateprofstring SupportInfo SupportEmail help@example.com"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(SupportInfoSettingsStorage.class).getSupportEmail() != null;
            }
        });
        menu.performItemClick(null, 5, 5);
        Screens.endAnimations(main);
        assertFalse(main.findViewById(R.id.support_no_image_provided_section).isShown());
        assertEquals("Acme", ((TextView) main.findViewById(R.id.support_company_name)).getText().toString());
        assertEquals("help@example.com", ((TextView) main.findViewById(R.id.support_email_clickable)).getText().toString());
        assertFalse(main.findViewById(R.id.support_phone_item).isShown());
        assertFalse(main.findViewById(R.id.support_other_section).isShown());
        Screens.save(main, "main-support");

        menu.performItemClick(null, 1, 1);
        Screens.endAnimations(main);
        assertEquals(main.getString(R.string.app_catalog_title), ((TextView) main.findViewById(R.id.title)).getText().toString());
        Screens.save(main, "main-app-catalog");
        menu.performItemClick(null, 2, 2);
        Screens.endAnimations(main);
        assertEquals(main.getString(R.string.content_management_title), ((TextView) main.findViewById(R.id.title)).getText().toString());
        Screens.save(main, "main-content-library");
    }

    /**
     * The messages of the Log tab's rows.
     */
    private static List<String> logLines(final Activity main) {
        final ViewGroup list = (ViewGroup) main.findViewById(R.id.event_list);
        final List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_message)).getText().toString());
        }
        return lines;
    }

    @Test
    public void deviceConfigurationConnectsAndDisconnectsTheAgent() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        configure(server.getPort());
        AgentDevice.startService();
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        final ListView rows = (ListView) main.findViewById(android.R.id.list);
        final int agentStatus = 3;
        rows.getAdapter().getView(agentStatus, null, rows).performClick();
        assertNotNull(awaitPacket(DeploymentServerPeer.DEVICE_INFO));
        AgentDevice.awaitState(StateId.CONNECTED);
        idle();
        Screens.save(main, "main-connected");

        rows.getAdapter().getView(agentStatus, null, rows).performClick();
        AgentDevice.awaitState(StateId.DISCONNECTED);
    }

    @Test
    public void debugScreenSwitchesShowsTheSdCardAndWipesTheDatabaseAndTheDatabaseScreenEditsSettings() throws Exception {
        configure(5494);
        final File card = new File(application().getFilesDir(), "sdcard1");
        card.mkdirs();
        shadowOf((StorageManager) application().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        final DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        idle();
        final Spinner sdCard = (Spinner) debug.findViewById(R.id.spinnerSDCard);
        assertEquals(String.format(debug.getResources().getStringArray(R.array.sdCardActiveStates)[sdCard.getSelectedItemPosition()], card.getPath()),
                ((TextView) sdCard.getSelectedView()).getText().toString());
        assertTrue(((TextView) debug.findViewById(R.id.debug_package_name)).getText().toString().endsWith(application().getPackageName()));
        assertTrue(((Spinner) debug.findViewById(R.id.mdm_spinner)).getAdapter().getCount() > 0);
        assertTrue(((Spinner) debug.findViewById(R.id.rc_spinner)).getAdapter().getCount() > 0);
        assertEquals(SdCardState.SD_CARD_MOUNTED.ordinal(), sdCard.getSelectedItemPosition());
        Screens.save(debug, "debug");

        debug.findViewById(R.id.debug_status).performClick();
        final DatabaseActivity database = open(DatabaseActivity.class, awaitActivity());
        final ListView list = (ListView) database.findViewById(R.id.listviewLog);
        int site = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((String) list.getAdapter().getItem(i)).startsWith("Info.SiteName = Site")) {
                site = i;
            }
        }
        assertTrue(site >= 0);
        Screens.save(database, "database");
        list.performItemClick(null, site, site);
        final Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Info.SiteName", ((EditText) editor.findViewById(R.id.editText1)).getText().toString());
        ((EditText) editor.findViewById(R.id.editText2)).setText("Other");
        Screens.save(editor, "database-editor");
        editor.findViewById(R.id.btnContinue).performClick();
        assertEquals("Other", get(SettingsStorage.class).getValue(StorageKey.fromString("Info.SiteName")).getString().orNull());

        debug.findViewById(R.id.debug_clear_db).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !get(AgentManager.class).hasConnectionConfiguration();
            }
        });

        // Switching applies the chosen APIs and restarts the agent's process, which the test device
        // keeps alive.
        final Mdm mdm = (Mdm) ((Spinner) debug.findViewById(R.id.mdm_spinner)).getSelectedItem();
        final SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(final int status) {
                throw new SecurityException("the test device keeps its process");
            }

            @Override
            public void checkPermission(final java.security.Permission permission) {
            }
        });
        try {
            debug.findViewById(R.id.btnSwitch).performClick();
            assertFalse(debug.findViewById(R.id.btnSwitch).isEnabled());
            final AgentConfigurationStorage switched = new AgentConfigurationStorage(application());
            assertEquals(Collections.singleton(mdm), switched.readApiConfiguration().get().getActiveMdms());
            assertTrue(switched.readRcConfiguration().isPresent());
            Thread.sleep(2500);
        } finally {
            System.setSecurityManager(system);
        }
    }

    @Test
    public void dialogsToastsAndNotificationsShowTheirText() throws Exception {
        get(SettingsStorage.class).setValue(StorageKey.fromString("Auth.AdminPassword"),
                StorageValue.fromString(StringUtils.getSha1("1234")));
        get(AdminModeDirector.class).attemptAdminMode();
        final Intent passwordIntent = awaitActivity();
        final ResolveInfo passwordScreen = application().getPackageManager().resolveActivity(passwordIntent, 0);
        assertEquals(AdminModeDialogActivity.class.getName(), passwordScreen.activityInfo.name);
        open(AdminModeDialogActivity.class, passwordIntent);
        final Dialog password = ShadowDialog.getLatestDialog();
        Screens.save(password, "admin-mode-password");
        ((EditText) password.findViewById(R.id.password)).setText("0000");
        ((AlertDialog) password).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(application().getString(R.string.lockdown_invalid_password), toast());

        final CredentialStoragePasswordActivity credentials = open(CredentialStoragePasswordActivity.class,
                new Intent(application(), CredentialStoragePasswordActivity.class));
        assertFalse(credentials.findViewById(R.id.cs_ok_btn).isEnabled());
        type(credentials, R.id.txtPassword, "12345678");
        assertTrue(credentials.findViewById(R.id.cs_ok_btn).isEnabled());
        Screens.save(credentials, "credential-storage-password");

        // The agent asks for a device password only as the device's administrator.
        shadowOf((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(application(), DeviceAdmin.class));
        final DevicePasswordDialogActivity device = open(DevicePasswordDialogActivity.class,
                new Intent(application(), DevicePasswordDialogActivity.class));
        type(device, R.id.txtDevicePassword, "pass1234");
        assertTrue(device.findViewById(R.id.cs_ok_btn).isEnabled());
        Screens.save(device, "device-password");
        device.findViewById(R.id.cs_ok_btn).performClick();
        assertEquals(device.getString(R.string.txt_confirm_device_password), ((TextView) device.findViewById(R.id.txt_password_label)).getText().toString());
        type(device, R.id.txtDevicePassword, "pass0000");
        assertEquals(device.getString(R.string.passwords_doesnt_match), ((TextView) device.findViewById(R.id.device_password_warning)).getText().toString());

        get(MessageBus.class).sendMessageSilently(ToastMessage.fromString("Toast text", ToastMessage.LENGTH_SHORT).toMessage());
        idle();
        assertEquals("Toast text", toast());

        get(NotificationMessageManager.class).publish(NotificationMessage.builder().withDefaultId().withTitle("Title").withMessage("Body")
                .withIntent(new Intent(application(), Main.class)).build());
        final NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void showmessageboxFromTheServerOpensTheMessageBoxAndUserPresentShowsTheWaitingOnes() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        configure(server.getPort());
        AgentDevice.startService();
        assertNotNull(awaitPacket(DeploymentServerPeer.DEVICE_INFO));
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("showmessagebox \"Hello agent\" 30"));
        final MessageBoxDialogActivity box = openBox(awaitActivity());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello agent", ((TextView) dialog.findViewById(R.id.txtMsgboxText)).getText().toString());
        Screens.save(dialog, "message-box");
        dialog.findViewById(R.id.btnMsgBoxOk).performClick();
        assertTrue(box.isFinishing());

        get(MessageCenterService.class).addMessage("Waiting", false, 0, 0x10);
        get(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"));
        final Intent waiting = awaitActivity();
        final MessageBoxParams params = waiting.getParcelableExtra("params");
        assertEquals("Waiting", params.getMessage());
        assertEquals(MessageBoxIcon.ERROR, params.getIconType());
    }

    @Test
    public void sendreportZipsTheLogsAndDatabaseAndUploadsThemToTheFtpServerInSettings() throws Exception {
        final File root = Files.createTempDirectory("ftp").toFile();
        new File(root, "reports").mkdirs();
        try (FtpPeer ftp = new FtpPeer(root)) {
            server = new DeploymentServerPeer(0, System.out);
            configure(server.getPort());
            set("DebugReport", "FtpUrl", "ftp://agent:secret@127.0.0.1:" + ftp.getPort() + "/reports");
            final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
            get(MessageBus.class).registerListener("net.quaritor.mobicontrol.send.debug.report", new MessageListener() {
                @Override
                public void receive(final Message message) {
                    actions.add(message.getAction());
                }
            });
            AgentDevice.startService();
            assertNotNull(awaitPacket(DeploymentServerPeer.DEVICE_INFO));
            server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("sendreport"));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return actions.contains(DebugReportAction.REPORT_SENT.name());
                }
            });
            final File report = new File(root, "reports").listFiles()[0];
            assertTrue(report.getName().endsWith(".zip"));
            final List<String> entries = new ArrayList<>();
            try (ZipFile zip = new ZipFile(report)) {
                for (final Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    entries.add(e.nextElement().getName());
                }
            }
            assertTrue(entries.toString(), entries.containsAll(Arrays.asList("mobicontrol.log", "settings", "system_info.txt", "features.txt")));
        }
    }
}
