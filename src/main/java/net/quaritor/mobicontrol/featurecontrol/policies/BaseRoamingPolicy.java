/*
 * Base for roaming policies that restrict mobile data or auto-sync while roaming. The constructor
 * fetches the system services, creates a conflict handler on the parent's looper, and posts the
 * phone-state listener registration to the parent handler. setFeatureEnabled calls
 * updateRoamingPolicy, which, under the param's sync lock, reconciles the stored flags with the
 * subclass's physical preference. When it disables the policy while roaming, it turns the
 * preference off and, for the data type, mobile data too. Data-connection changes flow to
 * onHandleStatusNotification and then to the subclass hook. Conflict messages posted through
 * postRoamingConflictMessage re-apply the restriction, or lift it once the device is no longer
 * roaming.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base roaming policy for all data and sync related roaming policies
 */
@Permission(target = TelephonyManager.class, id = "android.permission.READ_PHONE_STATE")
public abstract class BaseRoamingPolicy implements DeviceFeaturePolicy {
    /**
     * Always true, so the data cutoff in handlePolicyDisabled depends only on isMobileDataActive.
     */
    protected static final boolean DISABLE_DATA_CONNECTIVITY_WITH_DISABLED_POLICY = true;

    /**
     * Message codes for RoamingConflictHandler. Its switch has no case for
     * HANDLE_NON_ROAMING_DATA_POLICY, so such a message falls to default and returns false.
     */
    protected static final int HANDLE_NON_ROAMING_DATA_POLICY = 0xdead0004;
    protected static final int HANDLE_NON_ROAMING_SYNC_POLICY = 0xdead0003;
    protected static final int HANDLE_ROAMING_DATA_POLICY_CONFLICT = 0xdead0002;
    protected static final int HANDLE_ROAMING_SYNC_POLICY_CONFLICT = 0xdead0001;

    /**
     * May be null if the service is unavailable; every use here checks for null first.
     */
    private final TelephonyManager telephonyManager;
    private final ConnectivityManager connectivityManager;
    private final Logger logger;
    private final Context context;
    private final Handler policyConflictHandler;

    /**
     * Instantiates a new base roaming policy.
     *
     * @param contextP the context
     * @param loggerP the logger
     * @param parentHandler the parent handler
     * @param toaster FeatureToaster instance
     */
    protected BaseRoamingPolicy(@NotNull final Context contextP,
                                @NotNull final Logger loggerP,
                                @NotNull final Handler parentHandler,
                                @NotNull final FeatureToaster toaster) {
        this.logger = loggerP;
        this.context = contextP;
        this.connectivityManager = (ConnectivityManager) contextP.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) contextP.getSystemService(Context.TELEPHONY_SERVICE);
        // Built on the parent's looper, so all conflict handling runs on that thread, serialised
        // with other work posted there.
        this.policyConflictHandler = new RoamingConflictHandler(parentHandler.getLooper(), toaster);

        // Posted rather than called directly, so the listener is created and registered on the
        // parent handler's thread.
        initTelephonyDataListen(parentHandler);
    }

    private void initTelephonyDataListen(final Handler parentHandler) {
        parentHandler.post(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager != null) {
                    // Both events are requested, but only onDataConnectionStateChanged is
                    // overridden, so data-activity callbacks do nothing.
                    telephonyManager.listen(new RoamingPhoneStateListener(), PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);
                }
            }
        });
    }

    /**
     * Method to get the android context.
     *
     * @return the android context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Method to get the logger.
     *
     * @return the logger
     */
    protected Logger getLogger() {
        return logger;
    }

    @Override
    public void setFeatureEnabled(final boolean enable) throws DeviceFeatureException {
        // Physical state is the subclass preference read at call time; a false return, including
        // one caused by an unsupported param type, becomes an exception.
        if (!updateRoamingPolicy(enable, isPreferenceEnabled(getContext()), getParam())) {
            throw new DeviceFeatureException("Unable to set/alter roaming preferences & settings");
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return getParam().isSettingsEnabled();
    }

    @Override
    public boolean isControlEnabled() {
        // Reflects only the preference, not the stored param flags, so it can differ from
        // isFeatureEnabled.
        return isPreferenceEnabled(context);
    }

    @Override
    public void initSettings() {
        getParam().setSettingsEnabled(true);
        // enabled mirrors the current preference, while settings is forced to true.
        getParam().setEnabled(isPreferenceEnabled(context));
    }

    @Override
    public PolicyParamEnum getPolicyType() {
        return getParam().getType();
    }

    /**
     * Method to check if the mobile network is currently in roaming state.
     *
     * @return true if the mobile network is currently in roaming state.
     */
    protected boolean isMobileRoamingActive() {
        boolean isRoaming = false;
        if (connectivityManager != null) {
            final NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null NetworkInfo or a null ConnectivityManager both count as not roaming.
            isRoaming = mobileNetwork != null && mobileNetwork.isRoaming();
        }
        return isRoaming;
    }

    /**
     * Method to check if the mobile network data is currently active.
     *
     * @return if the mobile network data is currently active.
     */
    protected boolean isMobileDataActive() {
        boolean isMobileDataActive = true;
        if (telephonyManager != null) {
            // Only DATA_CONNECTED counts as active; CONNECTING and SUSPENDED give false.
            isMobileDataActive = telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;

        } else {
            logger.warn("[%s] [isMobileDataActive] - telephonyManager is null", getClass());
            isMobileDataActive = false;
        }
        return isMobileDataActive;
    }


    /**
     * Enable/disable data connectivity.
     *
     * @param enable the enable flag
     * @return true, if successful
     */
    protected boolean setDataConnectivity(final boolean enable) {
        // Returns false when the manager is missing, when reflection fails or when the stub is
        // null.
        boolean status = false;
        if (telephonyManager == null) {
            logger.error("[%s] [enableDataConnectivity] - telephonyManager is null", getClass());

        } else if (FeatureUtils.isInputFlagMatchingRequired(enable, isMobileDataActive())) {
            logger.info("[%s] [enableDataConnectivity] - Mobile data already in sync'ed!", getClass());
            status = true;

        } else {
            status = false;
            try {
                // Reaches the platform's hidden telephony interface: getITelephony on
                // TelephonyManager, then the enable or disable method on the stub's runtime class.
                final Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
                final Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                final Object iTelephonyStub = getITelephonyMethod.invoke(telephonyManager);
                if (iTelephonyStub != null) {
                    // getDeclaredMethod searches only the methods declared by the stub's concrete
                    // class, not its superclasses or interfaces.
                    final Class<?> iTelephonyClass = Class.forName(iTelephonyStub.getClass().getName());
                    if (enable) {
                        final Method enableDataConnectivityMethod = iTelephonyClass.getDeclaredMethod("enableDataConnectivity");
                        enableDataConnectivityMethod.setAccessible(true);
                        status = (Boolean) enableDataConnectivityMethod.invoke(iTelephonyStub);
                        logger.debug("enableDataConnectivity() - invoked ITelephony.enableDataConnectivity(), status=" + status);
                    } else {
                        final Method disableDataConnectivityMethod = iTelephonyClass.getDeclaredMethod("disableDataConnectivity");
                        disableDataConnectivityMethod.setAccessible(true);
                        status = (Boolean) disableDataConnectivityMethod.invoke(iTelephonyStub);
                        logger.debug("enableDataConnectivity() - invoked ITelephony.disableDataConnectivity(), status=" + status);
                    }
                }
            } catch (final ClassNotFoundException err) {
                logDataConnectivityException(err);
            } catch (final NoSuchMethodException err) {
                logDataConnectivityException(err);
            } catch (final InvocationTargetException err) {
                logDataConnectivityException(err);
            } catch (final IllegalAccessException err) {
                logDataConnectivityException(err);
            }
        }
        return status;
    }

    private void logDataConnectivityException(final Exception e) {
        logger.error("[%s] [enableDataConnectivity] - err, e=%s", getClass(), e.getMessage());
    }

    /**
     * Used only to make the listener's log line readable; unknown codes are shown with their raw
     * value.
     */
    private static String mobileDataStateToString(final int state) {
        String stateInString;
        switch (state) {
        case TelephonyManager.DATA_CONNECTED:
            stateInString = "DATA_CONNECTED";
            break;
        case TelephonyManager.DATA_CONNECTING:
            stateInString = "DATA_CONNECTING";
            break;
        case TelephonyManager.DATA_DISCONNECTED:
            stateInString = "DATA_DISCONNECTED";
            break;
        case TelephonyManager.DATA_SUSPENDED:
            stateInString = "DATA_SUSPENDED";
            break;
        default:
            stateInString = "UNKNOWN_DATA_STATE (int value)=" + state;
            break;
        }
        return stateInString;
    }

    /**
     * Update roaming policy
     *
     * @param enable the enable flag
     * @param enabledPhysical the enabled physical flag
     * @param param the policy param
     * @return true, if successful
     */
    protected boolean updateRoamingPolicy(final boolean enable,
                                          final boolean enabledPhysical,
                                          final PolicyParam param) {
        boolean updated = true;
        // Only the two roaming types are accepted; a null param or any other type returns false
        // without touching state.
        if (param == null || !(param.getType() == PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC
                || param.getType() == PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_DATA)) {
            updated = false;

        } else {
            synchronized (param.getSyncLock()) {
                // When disabling with a pending re-enable, the flag is replaced by the current
                // physical state, so it is cleared if the preference is already off.
                if (!enable && param.isShouldReEnablePhysical()) {
                    param.setShouldReEnablePhysical(enabledPhysical);
                }

                // The stored enabled flag always ends up matching the physical preference before
                // the decision below.
                if (param.isEnabled() != enabledPhysical) {
                    param.setEnabled(enabledPhysical);
                }

                if (!enable && param.isNeverDisabled()) {
                    param.setNeverDisabled(false);
                }

                logger.debug("[%s] [updateRoamingPolicy] - enabled=%s, enabledPhysical=%s {%s}",
                        getClass().getSimpleName(), enable, enabledPhysical, param);
                logger.info("\t[updateRoamingPolicy] - isRoaming=%s, isMobileDataActive=%s",
                        isMobileRoamingActive(),
                        isMobileDataActive()
                );

                // Example: suppose the else branch runs with enable=false, preference on and
                // roaming active. Settings becomes false, shouldReEnable becomes true, and
                // handlePolicyDisabled turns the preference off, plus mobile data for the data
                // type. If the device is not roaming, shouldReEnable becomes false and the
                // preference stays on.
                if (FeatureUtils.isInputFlagMatchingRequired(enable, isFeatureEnabled())) {
                    if (enabledPhysical && !enable) {
                        param.setShouldReEnablePhysical(true);
                        handlePolicyDisabled(param);
                    }
                } else {
                    // Marks the change as API-driven; onHandleStatusNotification clears the mark
                    // after the next subclass update.
                    param.setAPIContext(true);
                    param.setSettingsEnabled(enable);

                    if (!enable && enabledPhysical) {
                        param.setShouldReEnablePhysical(isMobileRoamingActive());

                        if (isMobileRoamingActive()) {
                            handlePolicyDisabled(param);
                        }

                    } else if (enable && !enabledPhysical && param.isShouldReEnablePhysical()) {
                        param.setShouldReEnablePhysical(false);
                        handlePolicyEnabled();
                    }
                }
            }
        }
        return updated;
    }

    private void handlePolicyEnabled() {
        // Checking first makes repeated calls write the preference at most once.
        if (!isPreferenceEnabled(context)) {
            setPreferenceEnabled(context, true);
            logger.info("[%s] [handlePolicyEnabled] - enabled preference!", getClass());
        }
    }

    private void handlePolicyDisabled(final PolicyParam param) {
        if (isPreferenceEnabled(context)) {
            setPreferenceEnabled(context, false);
            logger.info("[%s] [handlePolicyDisabled] - disabled preference!", getClass());

            // Records that the preference should come back later, which lets
            // handleNonRoamingConflict restore it once roaming ends.
            if (!param.isSettingsEnabled() && !param.isShouldReEnablePhysical()) {
                param.setShouldReEnablePhysical(true);
            }
        }

        // Only the data type cuts connectivity; the sync type stops after the preference change.
        if ((param.getType() == PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_DATA)) {
            if (DISABLE_DATA_CONNECTIVITY_WITH_DISABLED_POLICY && isMobileDataActive()) {
                try {
                    setDataConnectivity(false);
                } catch (final Exception err) {
                    logger.error("***** Failed disabling mobile data connectivity, err=%s ********", err);
                }
            }
        }
    }

    /**
     * Method to get the policy param of this roaming policy.
     *
     * @return the policy param
     */
    protected abstract PolicyParam getParam();

    /**
     * Methods to return whether specific preference (roaming data, roaming sync, etc.) is enabled.
     *
     * @param context The context
     * @return true if the preference is enabled.
     */
    public abstract boolean isPreferenceEnabled(final Context context);

    /**
     * Methods to set whether a specific preference (enable connectivity) is enabled.
     *
     * @param context The context
     * @param enabled The preference state
     */
    public abstract void setPreferenceEnabled(final Context context, boolean enabled);

    /**
     * Synchronized on this object rather than on the param's sync lock, so it can interleave with
     * updateRoamingPolicy.
     */
    protected synchronized void onHandleStatusNotification(final boolean isRoaming, final PolicyParam param) {
        if (param != null
                && (param.getType() == PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC
                || param.getType() == PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_DATA)) {
            // While never-disabled is set and settings are enabled, status changes are ignored.
            if (param.isNeverDisabled() && param.isSettingsEnabled()) {
                return;
            }

            final String s = (param.getType() == PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC) ? "SYNC" : "3G/DATA";
            logger.debug("[%s] [onHandleStatusNotification] - type=%s, isRoaming=%s {%s}", getClass(), s, isRoaming, param);

            onHandleRoamingPolicyUpdate(context, isRoaming, param);
            // The API-context mark set by updateRoamingPolicy therefore lasts for at most one
            // notification.
            param.setAPIContext(false);
        }
    }

    /**
     * Method to post one of the roaming policy conflict messages to the handler.
     *
     * @param policyType        the policy conflict type.
     * @param objectORNull the object with which to notify.
     */
    protected void postRoamingConflictMessage(final int policyType, @Nullable final Object objectORNull) {
        final Message msg = new Message();
        // May be null; the handler's cases read only msg.what.
        msg.obj = objectORNull;
        msg.what = policyType;
        this.policyConflictHandler.sendMessage(msg);
    }

    protected abstract void onHandleRoamingPolicyUpdate(Context context, final boolean isRoaming, final PolicyParam param);

    protected abstract void cancelRelatedPendingOperations();

    private final class RoamingConflictHandler extends Handler {
        private RoamingConflictHandler(final Looper looperMain, final FeatureToaster toaster) {
            // The callback is given to the Handler constructor; the class itself overrides
            // nothing.
            super(looperMain, new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    boolean result = false;
                    logger.info("[%s] [handleMessage] - msg.what=%d", getClass(), msg.what);
                    switch (msg.what) {
                    case HANDLE_ROAMING_DATA_POLICY_CONFLICT:
                    case HANDLE_ROAMING_SYNC_POLICY_CONFLICT:
                        handleRoamingConflict(msg, toaster);

                        // we should not allow other receivers to handle
                        result = true;
                        break;
                    case HANDLE_NON_ROAMING_SYNC_POLICY:
                        handleNonRoamingConflict();
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                    }
                    return result;
                }
            });
        }
    }

    private void handleRoamingConflict(final Message msg, final FeatureToaster toaster) {
        // Re-applies a disable using the current preference. The toast is shown only if the update
        // succeeds, and pending operations are cancelled either way.
        if (updateRoamingPolicy(false, isPreferenceEnabled(context), getParam())) {
            logger.info("Roaming policy conflict detected and re-enforced");
            // A data conflict picks the data message; any other code reaching here picks the sync
            // message.
            toaster.showRestrictionMessage(context.getString(msg.what == HANDLE_ROAMING_DATA_POLICY_CONFLICT
                    ? R.string.str_toast_disable_roaming_data
                    : R.string.str_toast_disable_roaming_sync));
        }
        cancelRelatedPendingOperations();
    }

    private void handleNonRoamingConflict() {
        // now check if we need to re-allow settings state
        if (!isMobileRoamingActive() && !getParam().isSettingsEnabled()) {
            logger.debug("Mobile roaming not active!");
            if (getParam().isShouldReEnablePhysical() && !isPreferenceEnabled(context)) {
                getParam().setShouldReEnablePhysical(false);
                setPreferenceEnabled(context, true);
                logger.info("Auto sync disabled lifted while non-roaming");
            }
        }
    }

    private class RoamingPhoneStateListener extends PhoneStateListener {
        @Override
        public void onDataConnectionStateChanged(final int state, final int networkType) {
            logger.info("[%s] [phoneStateListener.onDataConnectionStateChanged] - state=%s, networkType=%d",
                    getClass(), mobileDataStateToString(state), networkType);
            // The roaming state is re-read from ConnectivityManager; the state value received here
            // is used only for logging.
            onHandleStatusNotification(isMobileRoamingActive(), getParam());
        }
    }
}
