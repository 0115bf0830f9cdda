package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import net.quaritor.mobicontrol.admin.DeviceAdmin;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.lockdown.KioskDevice;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The policy check alarms the agent arms at its start: an accepted policy and a running lockdown
 * put the check off, a policy not accepted raises its pending action sooner each time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class PolicyCheckTest {
    private static final String CHECK_EXPIRED = "net.quaritor.mobicontrol.password.CHECK_EXPIRED";
    private static final int MINUTE = 60 * 1000;

    @Test
    public void expiredPasswordCheckAcceptsPostponesAndEnforces() throws Exception {
        final Context context = application();
        final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        KioskDevice.activateDeviceAdmin();
        final PendingActionManager pendingActions = get(PendingActionManager.class);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Accepted: the password has not expired; the interval starts again.
        assertEquals(14 * MINUTE, fire(alarms));
        assertFalse(pendingActions.hasPendingActionsByType(PendingActionType.PASSWORD_EXPIRED));

        // Expired: the user is asked to act, and each next check comes sooner.
        shadowOf(policyManager).setPasswordExpiration(new ComponentName(context, DeviceAdmin.class), System.currentTimeMillis() - MINUTE);
        assertEquals(13 * MINUTE, fire(alarms));
        assertTrue(pendingActions.hasPendingActionsByType(PendingActionType.PASSWORD_EXPIRED));
        assertEquals(12 * MINUTE, fire(alarms));

        // While lockdown runs the user is not nagged.
        pendingActions.deleteByType(PendingActionType.PASSWORD_EXPIRED);
        get(MessageBus.class).sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown", "start"));
        assertEquals(14 * MINUTE, fire(alarms));
        assertFalse(pendingActions.hasPendingActionsByType(PendingActionType.PASSWORD_EXPIRED));
    }

    /**
     * Fires the expired-password check and gives the delay of the check it arms next.
     */
    private static long fire(final ShadowAlarmManager alarms) {
        for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (CHECK_EXPIRED.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
        for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (CHECK_EXPIRED.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime - SystemClock.elapsedRealtime();
            }
        }
        throw new AssertionError("no expired-password check armed");
    }
}
