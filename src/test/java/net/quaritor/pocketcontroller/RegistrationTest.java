package net.quaritor.pocketcontroller;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryService;
import net.quaritor.pocketcontroller.licensing.state.State;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.MainActivity;
import net.quaritor.pocketcontroller.ui.SetupWizardActivity;
import net.quaritor.pocketcontroller.ui.registration.EnterEmailDialogActivity;
import net.quaritor.pocketcontroller.ui.registration.RegistrationActivity;
import net.quaritor.pocketcontroller.ui.registration.RegistrationFailedDialogActivity;
import net.quaritor.pocketcontroller.ui.registration.RegistrationReminderDialogActivity;
import net.quaritor.standin.RegistrationServicePeer;
import net.quaritor.standin.ShadowNativeScreenEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static net.quaritor.pocketcontroller.PocketControllerDevice.application;
import static net.quaritor.pocketcontroller.PocketControllerDevice.whileLooping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration and installation instructions against the refusing registration stand-in, the
 * reminder and the device limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PocketControllerDevice.PlatformSignedApplication.class, shadows = {ShadowNativeScreenEngine.class, PocketControllerDevice.InputDispatcher.class})
public class RegistrationTest {

    private RegistrationServicePeer service;
    private PocketControllerSettings settings;

    @Before
    public void setUp() throws Exception {
        service = new RegistrationServicePeer(0).start();
        settings = BaseApplication.getInjector().getInstance(PocketControllerSettings.class);
        settings.setRegistrationServiceUrl(service.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        service.close();
        PocketControllerDevice.shutDown();
    }

    @Test
    public void registrationPostsTheFormAndTheRefusalShowsAsFailure() throws Exception {
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) registration.findViewById(R.id.first_name)).setText("Ada");
        ((EditText) registration.findViewById(R.id.last_name)).setText("Lovelace");

        registration.findViewById(R.id.register_button).performClick();
        assertEquals(registration.getString(R.string.error_please_enter_email), ShadowToast.getTextOfLatestToast());
        final Intent askEmail = shadowOf(registration).getNextStartedActivity();
        assertEquals(EnterEmailDialogActivity.class.getName(), askEmail.getComponent().getClassName());
        shadowOf(registration).receiveResult(askEmail, Activity.RESULT_OK,
                new Intent().putExtra(EnterEmailDialogActivity.EXTRA_EMAIL, "ada@example.org"));

        registration.findViewById(R.id.register_button).performClick();
        final String failed = whileLooping(() -> {
            Intent next;
            while ((next = shadowOf(registration).getNextStartedActivity()) == null
                    || !next.getComponent().getClassName().equals(RegistrationFailedDialogActivity.class.getName())) {
                Thread.sleep(20);
            }
            return next.getComponent().getClassName();
        });
        assertEquals(RegistrationFailedDialogActivity.class.getName(), failed);
        assertTrue(service.getRequests().get(0), service.getRequests().get(0).contains("/registerUser/")
                && service.getRequests().get(0).contains("\"Email\":\"ada@example.org\""));
        assertEquals(State.LicenseState.NOT_REGISTERED, settings.getApplicationLicenseState());
    }

    @Test
    public void anEmptyEmailIsRefused() {
        final EnterEmailDialogActivity dialog = Robolectric.buildActivity(EnterEmailDialogActivity.class).setup().get();
        ((LinearLayout) dialog.getButtonLayout()).getChildAt(0).performClick();
        assertEquals(dialog.getString(R.string.error_please_enter_email), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void skippedRegistrationIsRemindedHourly() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent registration = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        shadowOf(main).receiveResult(registration, Activity.RESULT_CANCELED, null);

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) application().getSystemService(Context.ALARM_SERVICE));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        PocketControllerDevice.idle();
        assertEquals(RegistrationReminderDialogActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(alarm.getTriggerAtMs() + 3600 * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void exceededDeviceNumberKeepsTheControllerServiceFromStarting() {
        settings.setApplicationLicenseState(State.LicenseState.DEVICE_NUMBER_EXCEEDED);
        shadowOf(application()).clearStartedServices();
        application().onCreate();
        final List<Intent> started = shadowOf(application()).getAllStartedServices();
        assertEquals(1, started.size());
        assertEquals(DiscoveryService.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void setupWizardSendsInstructionsToTheService() throws Exception {
        settings.setRegistrationEmail("ada@example.org");
        final SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        wizard.findViewById(R.id.send).performClick();
        final String toast = whileLooping(() -> {
            while (ShadowToast.getTextOfLatestToast() == null) {
                Thread.sleep(20);
            }
            return ShadowToast.getTextOfLatestToast();
        });
        assertEquals(wizard.getString(R.string.email_instructions_sending_failed), toast);
        assertEquals(wizard.getString(R.string.setup_email_send_failed_first_try),
                ((TextView) wizard.findViewById(R.id.main_text)).getText().toString());
        assertTrue(service.getRequests().get(0), service.getRequests().get(0).contains("/sendInstallationInstructionsV2/")
                && service.getRequests().get(0).contains("ada@example.org"));
    }
}
