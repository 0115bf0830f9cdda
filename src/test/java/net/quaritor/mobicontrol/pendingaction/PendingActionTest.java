package net.quaritor.mobicontrol.pendingaction;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.auth.ExpiredPasswordPolicyChecker;
import net.quaritor.mobicontrol.lockdown.KioskDevice;
import net.quaritor.mobicontrol.auth.PasswordPolicyPendingActionFragment;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pending actions raised by other features, shown from the agent's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class PendingActionTest {
    private static final int MINUTE = 60 * 1000;

    @Test
    public void raisedActionsShowWithTheirFragmentsAndTheReminderRepeats() throws Exception {
        final Context context = application();
        KioskDevice.activateDeviceAdmin();
        get(ExpiredPasswordPolicyChecker.class).addPendingAction(context);
        get(DeviceAdminNotificationManager.class).addNotification();

        final PendingActionActivity activity = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Priority order; the device admin action is an immediate item and opens by itself.
        assertEquals(PendingActionType.DEVICE_ADMIN, ((PendingAction) list.getAdapter().getItem(0)).getType());
        nextStarted(ActivateAdminActivity.class);
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PasswordPolicyPendingActionFragment.class.getCanonicalName()));

        // The reminder fires and sets the next one a minute sooner, down to three minutes.
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long delay = nagger(alarms).triggerAtTime - SystemClock.elapsedRealtime();
        for (int reminder = 0; reminder < 14; reminder++) {
            alarms.fireAlarm(nagger(alarms));
            shadowOf(Looper.getMainLooper()).idle();
            final long next = nagger(alarms).triggerAtTime - SystemClock.elapsedRealtime();
            assertEquals(Math.max(3 * MINUTE, delay - MINUTE), next, 1000);
            delay = next;
        }
        assertEquals(3 * MINUTE, delay);
    }

    private static ShadowAlarmManager.ScheduledAlarm nagger(final ShadowAlarmManager alarms) {
        for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("net.quaritor.mobicontrol.policy.messagebus.NAGGER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no reminder alarm");
    }

    private static void nextStarted(final Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return;
            }
        }
        throw new AssertionError(activity + " not started");
    }
}
