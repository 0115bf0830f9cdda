/*
 * Keeps Android's "restrict background data" network policy switched on while the feature is
 * enabled, using the INetworkPolicyManager service. setFeatureState stores the state, enforces the
 * policy once, then starts three triggers: a broadcast receiver, a content observer on the Secure
 * and System settings tables, and a polling Timer. Every trigger goes through checkPolicyConflict,
 * which calls handleBackgroundRestriction only when the restriction is currently off. That method
 * turns it back on with a toast, but only when mobile data is enabled and a mobile data limit
 * exists. The policy manager is fetched on the GUI handler after construction, so enabling before
 * then throws DeviceFeatureException.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkTemplate;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@Permissions(
        {
                @Permission(id = "android.permission.MANAGE_NETWORK_POLICY",
                        target = INetworkPolicyManager.class),
                @Permission(id = "android.permission.CHANGE_BACKGROUND_DATA_SETTING",
                        target = INetworkPolicyManager.class),
                @Permission(id = "android.permission.READ_NETWORK_USAGE_HISTORY",
                        target = INetworkPolicyManager.class),
                @Permission(id = "android.permission.MODIFY_NETWORK_ACCOUNTING",
                        target = INetworkPolicyManager.class),
                @Permission(id = "android.permission.READ_PHONE_STATE",
                        target = TelephonyManager.class)
        })
public class Enterprise40DisableBackgroundDataFeature extends BooleanBaseFeature {
    private static final String ACTION_ALLOW_BACKGROUND = "com.android.server.action.ACTION_ALLOW_BACKGROUND";
    private static final String TAG = "Enterprise40DisableBackgroundDataFeature";
    // The Timer first fires 2000 ms after addListeners and then every 6000 ms.
    private static final int POLICY_CHECK_POLL_DELAY = 2000; // 2 secs
    private static final int POLICY_CHECK_POLL_PERIOD = 6000; // 6 secs
    private final BroadcastReceiverActionHelper receiverActionHelper;

    private final Context context;
    private final FeatureToaster toaster;
    // Created anew by each addListeners call; removeListeners unregisters that same instance from
    // the content resolver.
    private PreferenceObserver preferenceObserver;
    private Timer backGroundCheckPollTimer;

    private INetworkPolicyManager networkPolicyManager;
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;

    // In-memory state returned by isFeatureEnabled and checked by every trigger before it acts.
    private boolean featureState;
    // Makes addListeners and removeListeners act only on a real transition, so repeated enable
    // calls do not stack receivers, observers or timers.
    private boolean listenersRegistered;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            // These are the three actions passed to registerContextReceiver in addListeners.
            if (intent.getAction().equals(Enterprise40DisableBackgroundDataFeature.ACTION_ALLOW_BACKGROUND) ||
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                    intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {

                getLogger().debug("[%s][onReceive] Intent=%s", TAG, intent);
                // false marks an event-driven check, so handleBackgroundRestriction writes its
                // diagnostic logs.
                checkPolicyConflict(false);
            }
        }
    };

    @Inject
    public Enterprise40DisableBackgroundDataFeature(Context context, SettingsStorage settingsStorage, FeatureToaster toaster,
                                                    final Handler guiHandler, Logger logger) {
        super(settingsStorage, createKey("DisableBackgroundData"), logger);

        this.context = context;
        this.toaster = toaster;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        this.receiverActionHelper = new BroadcastReceiverActionHelper(context);

        guiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Until this runs, networkPolicyManager is null: enabling throws, and the triggers
                // skip their check.
                networkPolicyManager = INetworkPolicyManager.Stub.asInterface(ServiceManager.getService(Context.NETWORK_POLICY_SERVICE));
            }
        });
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isFeatureEnabled() {
        return featureState;
    }

    @Override
    protected void setFeatureState(boolean enable) throws DeviceFeatureException {
        // Enabling needs the policy manager, while a missing TelephonyManager rejects both
        // enabling and disabling. Either way featureState is left unchanged.
        if ((enable && (networkPolicyManager == null)) || (telephonyManager == null)) {
            getLogger().error("[%s][DFC] Restrict mobile data usage not supported on device.", TAG);
            throw new DeviceFeatureException("Mobile data usage not supported on device");
        }

        featureState = enable;

        if (enable) {
            // Enforces the policy at once instead of waiting for the first trigger. If this
            // throws, featureState is already true, but listeners are not added.
            handleBackgroundRestriction(false);
        }

        if (isFeatureEnabled()) {
            addListeners();
        } else {
            removeListeners();
        }
    }

    protected void registerContextReceiver(@NotNull String... actions) {
        receiverActionHelper.registerBroadcastReceiverWithActions(broadcastReceiver, actions);
    }

    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    private void removeListeners() {
        if (listenersRegistered) {
            unregisterContextReceiver();
            context.getContentResolver().unregisterContentObserver(preferenceObserver);
            if (backGroundCheckPollTimer != null) {
                backGroundCheckPollTimer.cancel();
                backGroundCheckPollTimer = null;
            }
            getLogger().info("[%s][DFC] **** Removed registered listeners ..", TAG);
            listenersRegistered = false;
        }
    }

    private void addListeners() {
        if (!listenersRegistered) {
            registerContextReceiver(ACTION_ALLOW_BACKGROUND,
                    ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED, ConnectivityManager.CONNECTIVITY_ACTION);

            preferenceObserver = new PreferenceObserver();
            ContentResolver resolver = context.getContentResolver();
            // true means a change anywhere under each table, not only the root URI, reaches the
            // observer.
            resolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, preferenceObserver);
            resolver.registerContentObserver(Settings.System.CONTENT_URI, true, preferenceObserver);

            // Any earlier timer is cancelled before it is replaced. Timer runs its task on its own
            // thread, and handleBackgroundRestriction is synchronized, so the timer and the
            // callbacks never run it at the same time.
            if (backGroundCheckPollTimer != null) {
                backGroundCheckPollTimer.cancel();
            }
            backGroundCheckPollTimer = new Timer();
            backGroundCheckPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkPolicyConflict(true);
                }
            }, POLICY_CHECK_POLL_DELAY, POLICY_CHECK_POLL_PERIOD);

            getLogger().info("[%s][DFC] **** Registered listeners ..", TAG);
            listenersRegistered = true;
        }
    }

    @Override
    public void rollback() throws DeviceFeatureException {
        // Only the broadcast receiver is unregistered here, before the base class rollback runs.
        unregisterContextReceiver();
        super.rollback();
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_background_data);
    }

    // logCheckRequirements is true only on the polling path, where it suppresses the debug and
    // warn logs that would otherwise repeat every 6 s.
    private synchronized void handleBackgroundRestriction(boolean logCheckRequirements) throws DeviceFeatureException {
        Assert.notNull(connectivityManager, "connectivityManager parameter can't be null.");

        if (!logCheckRequirements) {
            getLogger().debug("[%s][DFC][handleBackgroundRestriction] dataEnabled=%s, isMobileUsageLimitSetup=%s",
                    TAG, connectivityManager.getMobileDataEnabled(), isMobileUsageLimitSetup());
        }

        // Enforcement needs both conditions. For example, with mobile data off, nothing is changed
        // and only the warning below is logged.
        if (connectivityManager.getMobileDataEnabled() && isMobileUsageLimitSetup()) {

            try {
                getLogger().debug("[%s][DFC] restrictBackground=%s", TAG, networkPolicyManager.getRestrictBackground());
                // The toast and the write happen only when the restriction is off, so an already
                // compliant device sees no message.
                if (!networkPolicyManager.getRestrictBackground()) {

                    toaster.showRestrictionMessage(getToastMessage());
                    getLogger().warn("[%s][DFC] Policy conflict detected, enforcing server policy ..", TAG);
                    networkPolicyManager.setRestrictBackground(true);
                }
            } catch (RemoteException e) {
                getLogger().error("[%s][DFC] Failed restricting background data, err=%s", TAG, e);
                // Wrapped so that setFeatureState callers receive the feature's own exception
                // type.
                throw new DeviceFeatureException(e);
            }
        } else if (!logCheckRequirements) {
            getLogger().warn("[%s][DFC] --> Restricting mobile background usage possible only when both mobile data and limits are enabled!", TAG);
        }
    }

    // First looks for a policy matching the mobile-all template for the SIM's subscriber ID. If
    // there is no subscriber ID, no limited policy, or a remote error, it falls back to scanning
    // every policy.
    private boolean isMobileUsageLimitSetup() {
        boolean result = false;
        String subscriberId = telephonyManager.getSubscriberId();
        if (!TextUtils.isEmpty(subscriberId)) {
            try {
                result = hasLimitedPolicy(NetworkTemplate.buildTemplateMobileAll(subscriberId));
            } catch (RemoteException e) {
                getLogger().error("[%s][DFC] Failed[1] checking limited policy, err=%s", TAG, e);
            }
        }

        if (!result) {
            result = checkLimitBytesForMobileData();
        }
        return result;
    }

    // Returns true at the first policy with match rule 1 to 3 and a limitBytes other than -1. For
    // example, rule 1 with a limit of 5000000 gives true, and rule 4 is skipped. Otherwise, or on
    // a remote error, it returns false.
    private boolean checkLimitBytesForMobileData() {
        boolean res = true;
        try {
            final NetworkPolicy[] policies = networkPolicyManager.getNetworkPolicies(getContext().getPackageName());
            if (policies != null) {
                for (NetworkPolicy policy : policies) {
                    // match rules 1..3 are the mobile templates
                    if ((policy.template.getMatchRule() > 0) &&
                            (policy.template.getMatchRule() <= 3) && (policy.limitBytes != -1)) {
                        return res;
                    }
                }
            }
        } catch (RemoteException e) {
            getLogger().error("[%s][DFC] Failed[2] checking limited policy, err=%s", TAG, e);
        }
        return false;
    }

    // polling is passed on as logCheckRequirements. All exceptions are caught and only logged, so
    // a failure never escapes into the Timer thread, which would stop the Timer, or into the
    // receiver or observer.
    private void checkPolicyConflict(boolean polling) {
        if (isFeatureEnabled() && (networkPolicyManager != null)) {
            try {
                if (!networkPolicyManager.getRestrictBackground()) {
                    handleBackgroundRestriction(polling);
                }
            } catch (Exception e) {
                getLogger().error("[%s][checkPolicyConflict] Error encountered, err=%s", TAG, e);
            }
        }
    }

    private boolean hasLimitedPolicy(NetworkTemplate template) throws RemoteException {
        NetworkPolicy policy = getPolicy(template);
        // A limitBytes of -1 counts as having no limit.
        return (policy != null) && (policy.limitBytes != -1);
    }

    // Returns the first policy whose template equals the given one, or null when the array is
    // null, empty or has no match.
    private NetworkPolicy getPolicy(NetworkTemplate template) throws RemoteException {
        NetworkPolicy[] policies = networkPolicyManager.getNetworkPolicies(getContext().getPackageName());
        if ((policies != null) && (policies.length > 0)) {
            for (NetworkPolicy policy : policies) {
                if (policy.template.equals(template)) {
                    return policy;
                }
            }
        }
        return null;
    }

    // The null handler passed to super means no Handler is used to deliver onChange.
    private class PreferenceObserver extends ContentObserver {
        protected PreferenceObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Self changes are ignored, and the null check avoids calling checkPolicyConflict
            // before the policy manager has been fetched.
            if (!selfChange) {
                if (networkPolicyManager != null) {
                    checkPolicyConflict(false);
                }
            }
        }
    }
}
