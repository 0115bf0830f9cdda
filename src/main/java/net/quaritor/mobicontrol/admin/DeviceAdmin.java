/*
 * Receives the system's device admin broadcasts and hands them to AdminContext, DeviceAdminHelper
 * and FailedPasswordService. The system creates it through the no-argument constructor, which
 * leaves every field null. onReceive then gets a fully built instance from the injector, delegates
 * the broadcast to it and lends it the pending result. Password change events are debounced on a
 * Handler, so the helper hears about a burst only once.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.FailedPasswordService;

import org.jetbrains.annotations.NotNull;

/**
 * Receives admin status change requests from the operating system.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
    /**
     * Milliseconds from the last password change to the helper notification.
     */
    private static final long PASSWORD_CHANGE_DELAY = 1000L;
    /**
     * The what-code of the debounce message, used both to queue it and to remove queued copies.
     */
    private static final int PASSWORD_CHANGE_MSG = 1;

    private final AdminContext adminContext;

    private final DeviceAdminHelper adminHelper;

    private final Handler handler;

    private final FailedPasswordService failedPasswordService;

    /**
     * The receiver the system creates: it hands each broadcast to the agent's own receiver.
     */
    public DeviceAdmin() {
        // All-null fields mark a system-created receiver. onReceive tests adminContext to tell the
        // two kinds apart, so the callbacks below never run on this instance.
        this.adminContext = null;
        this.adminHelper = null;
        this.failedPasswordService = null;
        this.handler = null;
    }

    /**
     * Initializes an instance of {@link DeviceAdmin}.
     *
     * @param adminContext Instance of {@link AdminContext}. Will be used
     *                     to activate or deactivate admin for application.
     * @param adminHelper Instance of {@link DeviceAdminHelper} responsible for executing
     *                    necessary actions depending on admin status change.
     * @param failedPasswordService Instance of {@link FailedPasswordService} notified about failed and successful password attempts.
     * @param handler Instance of {@link Handler} whose looper is used for sending messages from receiver to admin helper
     *                in response to passwordChanged event.
     */
    @Inject
    public DeviceAdmin(@NotNull final AdminContext adminContext, @NotNull final DeviceAdminHelper adminHelper,
                       @NotNull final FailedPasswordService failedPasswordService, @NotNull final Handler handler) {
        this.adminContext = adminContext;
        this.adminHelper = adminHelper;
        this.failedPasswordService = failedPasswordService;
        // A new Handler on the given looper, so that this class's own callback handles
        // PASSWORD_CHANGE_MSG. The injected handler itself is used only for its looper.
        this.handler = new Handler(handler.getLooper(), new AdminPasswordChangeCallback());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (adminContext != null) {
            // Only an injected instance reaches the superclass dispatch, so the callbacks below
            // always see non-null fields.
            super.onReceive(context, intent);
        } else {
            // The agent's receiver answers in place of this one.
            final DeviceAdmin receiver = BaseApplication.getInjector().getInstance(getClass());
            // Lends the system's pending result to the delegate for the duration of the call, then
            // clears it so the delegate keeps no reference to it.
            receiver.setPendingResult(getPendingResult());
            receiver.onReceive(context, intent);
            receiver.setPendingResult(null);
        }
    }

    @Override
    public void onEnabled(final Context context, final Intent intent) {
        // The in-memory flag is set before the helper runs, so admin actions triggered by
        // activation see admin as active.
        adminContext.activateAdmin();
        adminHelper.handleAdminActivation();
        super.onEnabled(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(final Context context, final Intent intent) {
        adminHelper.handleAdminDisableRequested();
        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        // Here the superclass runs first. The flag is then cleared before the helper runs, so
        // AdminTask work started during deactivation handling fails instead of running.
        super.onDisabled(context, intent);
        adminContext.deactivateAdmin();
        adminHelper.handleAdminDeactivation();
    }

    @Override
    public void onPasswordFailed(final Context context, final Intent intent) {
        super.onPasswordFailed(context, intent);
        failedPasswordService.onPasswordFailure();
    }

    @Override
    public void onPasswordSucceeded(final Context context, final Intent intent) {
        super.onPasswordSucceeded(context, intent);
        failedPasswordService.onPasswordSuccess();
    }

    @Override
    public void onPasswordChanged(final Context context, final Intent intent) {
        super.onPasswordChanged(context, intent);
        // Collapse bursts of password changed events into a single delayed notification
        this.handler.removeMessages(PASSWORD_CHANGE_MSG);
        this.handler.sendEmptyMessageDelayed(PASSWORD_CHANGE_MSG, PASSWORD_CHANGE_DELAY);
    }

    private final class AdminPasswordChangeCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            adminHelper.handleAdminPasswordChanged();
            return true;
        }
    }
}
