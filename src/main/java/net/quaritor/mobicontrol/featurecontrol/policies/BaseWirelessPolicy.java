/*
 * Enforces an on/off policy for one wireless radio, using the PolicyParam and radio accessors that
 * each subclass supplies. setFeatureEnabled stores the wanted setting in the param and switches
 * the radio through setWirelessEnabledState, which calls enableWirelessRadio. Subclasses pass
 * radio state changes to handleWirelessIntentReceive. When the radio came on while the setting is
 * off, and this class did not make the change, it posts a conflict message. The conflict handler
 * then turns the radio off again and shows a restriction toast. The PolicyParam is shared state
 * between these paths, and enableWirelessRadio changes it only while holding the param's sync
 * lock.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

/**
 * BaseWirelessPolicy class is the top-level abstract implementation of the wireless
 * transport related MDM policy.
 *
 */
public abstract class BaseWirelessPolicy implements DeviceFeaturePolicy {
    /**
     * The conflict handler accepts only these two message codes and returns false for any other.
     * The code also picks the toast text: the Bluetooth code selects the Bluetooth string, and the
     * other selects the Wi-Fi string.
     */
    private static final int HANDLE_BLUETOOTH_POLICY_CONFLICT = 0xDEAD0001;
    private static final int HANDLE_WIFI_POLICY_CONFLICT = 0xDEAD0002;

    private final Logger logger;
    private final Context context;
    /**
     * Bound to the looper of the handler passed to the constructor. Conflict enforcement therefore
     * runs on that thread and not inside the broadcast callback that detected the conflict.
     */
    private final Handler policyConflictHandler;

    // -------------------------------------------------------------------------
    // ABSTRACT METHODS
    // -------------------------------------------------------------------------

    protected abstract PolicyParam getParam();

    /**
     * Returns true when the radio switch was accepted. enableWirelessRadio catches a
     * SecurityException from this call and judges the outcome from the radio's state afterwards.
     */
    protected abstract boolean setWirelessRadioEnabled(boolean enabled);

    protected abstract boolean isWirelessRadioEnabled();

    /**
     * setFeatureEnabled checks this before it touches any state. When it is false, neither the
     * param nor the radio changes.
     */
    protected abstract boolean isWirelessAdapterValid();

    // -------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------


    protected BaseWirelessPolicy(final Context ctx, final Logger log, final Handler handler, final FeatureToaster featureToaster) {
        Assert.notNull(ctx, "context parameter can't be null.");
        Assert.notNull(log, "logger parameter can't be null.");

        this.context = ctx;
        this.logger = log;

        policyConflictHandler = new Handler(handler.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                boolean handled = false;

                if (msg.what == HANDLE_BLUETOOTH_POLICY_CONFLICT || msg.what == HANDLE_WIFI_POLICY_CONFLICT) {
                    // Checked again on the handler thread when the message runs. If the setting
                    // was turned back on, or the radio went off, between posting and handling,
                    // nothing happens.
                    if (isWirelessRadioEnabled() && !isFeatureEnabled()) {
                        // The toast and the log line appear only when the disable call reports
                        // success.
                        if (enableWirelessRadio(false, getParam())) {
                            logger.info("[%s] [handleMessage] - Policy conflict detected and re-enforced \n{%s}",
                                    getClass(), getParam());
                            String notification = getContext().getString(msg.what == HANDLE_BLUETOOTH_POLICY_CONFLICT ? R.string.str_toast_disable_bt : R.string.str_toast_disable_wifi);
                            featureToaster.showRestrictionMessage(notification);
                        }
                    }
                    // The message counts as handled even when no conflict remains.
                    handled = true;
                }

                return handled;
            }
        });
    }
    // -------------------------------------------------------------------------
    // ACCESSORS
    // -------------------------------------------------------------------------

    protected Logger getLogger() {
        return logger;
    }

    protected Context getContext() {
        return context;
    }

    // -------------------------------------------------------------------------
    // PUBLIC METHODS
    // -------------------------------------------------------------------------

    @Override
    public PolicyParamEnum getPolicyType() {
        return getParam().getType();
    }

    @Override
    public void setFeatureEnabled(final boolean enabled) throws DeviceFeatureException {
        if (!isWirelessAdapterValid()) {
            throw new DeviceFeatureException("Invalid Wi-Fi adapter");
        }

        // Throwing here does not undo param changes that setWirelessEnabledState already made,
        // such as the stored settings flag.
        if (!setWirelessEnabledState(enabled, getParam())) {
            throw new DeviceFeatureException("Unable to change radio state");
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reports the stored wanted setting. isControlEnabled reports the physical radio state.
        return getParam().isSettingsEnabled();
    }

    @Override
    public boolean isControlEnabled() {
        return isWirelessRadioEnabled();
    }

    @Override
    public void initSettings() {
        // init 'settings'
        getParam().setSettingsEnabled(true);
        // Resets the setting to allowed and records the radio's current physical state as the
        // enabled flag.
        getParam().setEnabled(isControlEnabled());
    }

    // -------------------------------------------------------------------------
    // INFERENCE METHODS
    // -------------------------------------------------------------------------

    private boolean enableWirelessRadio(final boolean enable, final PolicyParam policyState) {
        // The result stays true when the radio is not called. Only a refused switch, or a
        // SecurityException that leaves the radio in the wrong state, returns false.
        boolean result = true;

        // The lock belongs to the param. Calls from setFeatureEnabled and from the conflict
        // handler therefore cannot change the param at the same time.
        synchronized (policyState.getSyncLock()) {
            // When FeatureUtils returns true, only the stored enabled flag is brought in line with
            // the request, and the radio is not touched.
            if (FeatureUtils.isInputFlagMatchingRequired(enable, isWirelessRadioEnabled())) {
                if (enable != policyState.isEnabled()) {
                    policyState.setEnabled(enable);
                }

                if (!enable) {
                    if (policyState.isNeverDisabled()) {
                        policyState.setNeverDisabled(true);
                    }
                }
            } else {
                // Marks the coming radio change as made by this class. handleWirelessIntentReceive
                // reads the mark so that the broadcast this change causes is not taken as a
                // conflict.
                policyState.setAPIContext(true);

                if (!enable) {
                    if (policyState.isNeverDisabled()) {
                        policyState.setNeverDisabled(true);
                    }
                }

                try {
                     result = setWirelessRadioEnabled(enable);
                } catch (SecurityException e) {
                     logger.error("[%s] [enableWirelessRadio] - err, e=%s", getClass(), e.getMessage());
                     // After a SecurityException the result is false only if the radio is not in
                     // the requested state. For example, a disable request throws and the radio is
                     // still on, so the result is false. If the radio is already off, the result
                     // stays true.
                     if ((enable && !isWirelessRadioEnabled()) || (!enable && isWirelessRadioEnabled())) {
                         result = false;
                     }
                }
            }
        }

        return result;
    }

    /**
     * Stores the requested setting and moves the radio to match it. The shouldReEnablePhysical
     * marker remembers whether the policy, not the user, switched the radio off.
     */
    private boolean setWirelessEnabledState(final boolean enable, final PolicyParam policyState) {
        boolean result = true;

        // synchronize physical status privately
        boolean isEnabledPhysical = isWirelessRadioEnabled();
        // Brings the stored enabled flag into line with the real radio before any decision is
        // made.
        if (policyState.isEnabled() != isEnabledPhysical) {
            policyState.setEnabled(isEnabledPhysical);
        }
        // On a disable request, a pending re-enable mark survives only if the radio is on now. For
        // example, mark true and radio off gives mark false, so a later enable leaves the radio
        // off.
        if (!enable && policyState.isShouldReEnablePhysical()) {
            policyState.setShouldReEnablePhysical(isEnabledPhysical);
        }

        logger.debug("[%s][setWirelessEnabledState] - enabled=%s, enabledPhysical=%s {%s}"
                , getClass().getSimpleName()
                , enable
                , isEnabledPhysical
                , policyState);

        // In this branch the settings flag is left as it was, but a disable request still turns
        // off a radio that is on.
        if (FeatureUtils.isInputFlagMatchingRequired(enable, isFeatureEnabled())) {
            if ((!enable) && (isEnabledPhysical)) {
                // Records that the radio was on before the policy turned it off, so that a later
                // enable can restore it.
                policyState.setShouldReEnablePhysical(true);
                result = enableWirelessRadio(false, policyState);
            } else if (!enable) {
                if (policyState.isNeverDisabled()) {
                    policyState.setNeverDisabled(false);
                }
            }
        } else {
            // The setting is stored before the radio is switched, so isFeatureEnabled shows the
            // request even if the switch then fails.
            policyState.setSettingsEnabled(enable);

            if (!enable) {
                if (policyState.isNeverDisabled()) {
                    policyState.setNeverDisabled(false);
                }
            }

            if ((!enable) && (isEnabledPhysical)) {
                policyState.setShouldReEnablePhysical(true);
                result = enableWirelessRadio(false, policyState);
            } else if (enable) {
                // Trace: radio on, disable request: the mark becomes true and the radio goes off.
                // Then an enable request: the mark is cleared and the radio goes back on. If the
                // user had the radio off at the disable request, the mark stays false and enable
                // leaves the radio off.
                if ((!isEnabledPhysical) && policyState.isShouldReEnablePhysical()) {
                    policyState.setShouldReEnablePhysical(false);
                    result = enableWirelessRadio(true, policyState);
                }
            }
        }

        return result;
    }

    // -------------------------------------------------------------------------
    // ProtectedMethods
    // -------------------------------------------------------------------------

    protected boolean handleWirelessIntentReceive(final Context context, final PolicyParam policyState) {
        // Does nothing while the setting is allowed and the never-disabled flag is set. In every
        // other case the stored enabled flag is refreshed from the radio.
        if (!(policyState.isSettingsEnabled() && policyState.isNeverDisabled())) {
            // A conflict means the radio is on, the setting forbids it, and the change did not
            // come through enableWirelessRadio.
            final boolean isPolicyConflicting = (isWirelessRadioEnabled() && (!policyState.isSettingsEnabled()) && (!policyState.isAPIContext()));
            // Clearing the mark right after reading it means it covers only the next broadcast
            // this method receives.
            policyState.setAPIContext(false);
            policyState.setEnabled(isWirelessRadioEnabled());

            if (isPolicyConflicting) {
                // Any policy type other than Bluetooth posts the Wi-Fi code.
                if (policyState.getType() == PolicyParamEnum.POLICY_PARAM_BLUETOOTH) {
                    postWirelessConflictMessage(HANDLE_BLUETOOTH_POLICY_CONFLICT, context);
                } else {
                    postWirelessConflictMessage(HANDLE_WIFI_POLICY_CONFLICT, context);
                }
            }
        }

        // Always returns true, whether or not a conflict was posted.
        return true;
    }

    private void postWirelessConflictMessage(final int action, final @Nullable Object context) {
        if (policyConflictHandler != null) {
            final Message msg = new Message();
            // The handler callback reads only what. The context in obj is not used there.
            msg.obj = context;
            msg.what = action;
            policyConflictHandler.sendMessage(msg);
        }
    }
}
