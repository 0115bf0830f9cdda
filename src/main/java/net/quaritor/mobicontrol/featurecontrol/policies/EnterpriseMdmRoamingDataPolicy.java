/*
 * Applies the roaming policy to mobile data while roaming, using the secure DATA_ROAMING setting
 * as the user's preference. An observer on that setting passes each change, with the current
 * roaming status, to onHandleStatusNotification. While the stored setting disallows roaming data,
 * onHandleRoamingPolicyUpdate posts one message code when the device is roaming with roaming data
 * or mobile data on, and another when it is not roaming. cancelRelatedPendingOperations turns off
 * an active data connection while roaming under a disallowing setting.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * The Class EnterpriseMdmRoamingDataPolicy.
 *
 */
@Permission(id = "android.permission.WRITE_SECURE_SETTINGS", target = Settings.Secure.class)
public class EnterpriseMdmRoamingDataPolicy extends BaseRoamingPolicy {

    private static final String TAG = "EnterpriseMdmRoamingDataPolicy";

    // -------------------------------------------------------------------------
    // ATTRIBUTES
    // -------------------------------------------------------------------------

    // ENTERPRISE MDM policy param
    private final PolicyParam roamingDataParam = new PolicyParam(PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_DATA);

    // settings observer
    private final ContentObserver settingsObserver;

    // -------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param ctx     the application context
     * @param log     the log
     * @param handler the handler
     * @param toaster the toaster
     */
    @Inject
    public EnterpriseMdmRoamingDataPolicy(@NotNull final Context ctx, @NotNull final Logger log, @NotNull final Handler handler
            , @NotNull final FeatureToaster toaster) {
        super(ctx, log, handler, toaster);

        // create the settings observer
        settingsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange) {
                if (!selfChange) {
                    getLogger().debug("[%s] [settingsObserver.onChange] - settings changed.", TAG);
                    // Each reported change re-evaluates the policy against the live roaming
                    // status, not against the setting's new value.
                    onHandleStatusNotification(isMobileRoamingActive(), roamingDataParam);
                }
            }
        };

        final ContentResolver cr = ctx.getContentResolver();
        // Registered at construction. With false, only changes to this exact setting URI are
        // reported.
        cr.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DATA_ROAMING),
                false,
                settingsObserver);
    }

    // -------------------------------------------------------------------------
    // ABSTRACT METHODS IMPLEMENTATION
    // -------------------------------------------------------------------------

    @Override
    protected PolicyParam getParam() {
        return roamingDataParam;
    }

    @Override
    public boolean isPreferenceEnabled(Context context) {
        boolean result = true;
        final ContentResolver cr = context.getContentResolver();

        try {
            // Any positive value counts as enabled. A missing setting is logged and counts as
            // disabled.
            result = (Settings.Secure.getInt(cr, Settings.Secure.DATA_ROAMING) > 0);
        } catch (final Settings.SettingNotFoundException e) {
            getLogger().error("[%s] [isMobileRoamingDataPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            result = false;
        }

        return result;
    }

    @Override
    public void setPreferenceEnabled(Context context, boolean enabled) {
        final ContentResolver cr = context.getContentResolver();
        // Stores 1 or 0. This write needs the WRITE_SECURE_SETTINGS permission declared on the
        // class.
        Settings.Secure.putInt(cr, Settings.Secure.DATA_ROAMING, (enabled ? 1 : 0));

        getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @Override
    protected void onHandleRoamingPolicyUpdate(final Context context, final boolean inRoaming, final PolicyParam policyState) {
        // Does nothing for a null param or while the stored setting allows roaming data.
        if ((policyState != null) && (!isFeatureEnabled())) {
            getLogger().debug("[%s] [onHandleRoamingPolicyUpdate] - checking for policy conflict and deviations", TAG);
            if (inRoaming) {
                getLogger().info("[%s] [onHandleRoamingPolicyUpdate] - isMobileDataActive=%s", TAG, String.valueOf(isMobileDataActive()));

                // send 'restrict' request?
                if (isPreferenceEnabled(context) || isMobileDataActive()) {
                    // roaming data policy conflict
                    postRoamingConflictMessage(-559087614, context);
                }
            } else {
                // revert roaming data policy conflict
                postRoamingConflictMessage(-559087612, context);
            }
        }
    }

    @Override
    protected void cancelRelatedPendingOperations() {
        // Acts only while the setting disallows roaming data and the device is roaming. Errors
        // from turning off the connection are logged and not passed on.
        if (!(roamingDataParam.isSettingsEnabled())) {
            if (isMobileRoamingActive()) {
                try {
                    // remove active GPRS pdp data connection?
                    if (isMobileDataActive()) {
                        setDataConnectivity(false);
                    }
                } catch (Exception e) {
                    getLogger().error("[%s] [cancelRelatedPendingOperations] - err, e=%s", getClass(), e.getMessage());
                }
            }
        }
    }

}
