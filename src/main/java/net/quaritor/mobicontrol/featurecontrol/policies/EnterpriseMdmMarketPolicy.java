package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * The Class EnterpriseMdmMarketPolicy.
 *
 */
public class EnterpriseMdmMarketPolicy implements DeviceFeaturePolicy {

    private static final String TAG = "EnterpriseMdmMarketPolicy";

    private final PolicyParam marketParam = new PolicyParam(PolicyParamEnum.POLICY_PARAM_ANDROID_MARKET);

    private final PackageManager packageManager;
    private final Logger log;
    /**
     * Records which packages to re-enable. Disabled packages no longer resolve, so this cache can
     * be the only place they are still listed.
     */
    private List<ResolveInfo> resolveMarketInfoList;

    // -------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param ctx the application context
     * @param log the log
     */
    @Inject
    public EnterpriseMdmMarketPolicy(@NotNull final Context ctx, @NotNull final Logger log) {
        super();

        Assert.notNull(ctx, "context parameter can't be null.");
        Assert.notNull(log, "log parameter can't be null.");

        this.log = log;
        packageManager = ctx.getPackageManager();
    }

    @Override
    public PolicyParamEnum getPolicyType() {
        return marketParam.getType();
    }

    @VisibleForTesting
    PolicyParam getParam() {
        return marketParam;
    }

    @Override
    public void setFeatureEnabled(final boolean enabled) throws DeviceFeatureException {
        // Read once and used for both logging and the decision below.
        final boolean isEnabledPhysical = isControlEnabled();
        log.debug("[%s][setFeatureEnabled] - enabled=%s, enabledPhysical=%s {%s}"
                , getClass().getSimpleName()
                , enabled
                , isEnabledPhysical
                , marketParam);
        log.debug("[%s] [setFeatureEnabled] - isMarketEnabled=%s (current flag)", TAG, isControlEnabled());

        synchronized (marketParam.getSyncLock()) {
            // When FeatureUtils returns true, both stored flags are set to the request and no
            // package state changes.
            if (FeatureUtils.isInputFlagMatchingRequired(enabled, isEnabledPhysical)) {
                marketParam.setSettingsEnabled(enabled);
                marketParam.setEnabled(enabled);
                log.debug("[%s] [setFeatureEnabled] - NOP!", TAG);
            } else {
                // Both flags change only after a successful package update. On failure they keep
                // their old values and the exception is thrown.
                if (enableAndroidMarket(enabled)) {
                    marketParam.setEnabled(enabled);
                    marketParam.setSettingsEnabled(enabled);
                } else {
                    throw new DeviceFeatureException("Unable to change market application state");
                }
            }
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return marketParam.isSettingsEnabled();
    }

    @Override
    public boolean isControlEnabled() {
        // Runs a fresh package query each time it is called.
        return isAndroidMarketEnabled();
    }

    @Override
    public void initSettings() {
        // May store an empty list. In that case enableAndroidMarket takes the fallback path unless
        // a later query returns results.
        resolveMarketInfoList = resolveVendingComponent();
        if ((resolveMarketInfoList != null) && (!resolveMarketInfoList.isEmpty())) {
            log.info("[%s] - resolveMarketInfoList=%s", TAG, resolveMarketInfoList);
        }

        // init 'settings'
        marketParam.setSettingsEnabled(true);
        marketParam.setEnabled(isControlEnabled());
    }

    private List<ResolveInfo> resolveVendingComponent() {
        // A query with flags 0 leaves out disabled components. That is how disabling the packages
        // makes isAndroidMarketEnabled return false.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo"));
        return packageManager.queryIntentActivities(intent, 0);
    }

    private boolean isAndroidMarketEnabled() {
        final List<ResolveInfo> resolveInfoList = resolveVendingComponent();
        return ((resolveInfoList != null) && (!resolveInfoList.isEmpty()));
    }

    @VisibleForTesting
    protected boolean enableAndroidMarket(final boolean enabled) {
        boolean result = true;

        // enable...or disable the vending/market application?
        final int desiredState = (enabled) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        log.info("[%s] [enableAndroidMarket] - desiredState=%s", getClass(), enabled ? "enabled" : "disabled");

        // resolve market application list?
        final List<ResolveInfo> resolveInfoList = resolveVendingComponent();
        if ((resolveInfoList != null) && (!resolveInfoList.isEmpty())) {
            // Only a non-empty fresh result replaces the cache. An empty result keeps the earlier
            // list, so re-enabling can still find the packages.
            if ((resolveMarketInfoList == null) || (!resolveInfoList.equals(resolveMarketInfoList))) {
                resolveMarketInfoList = resolveInfoList;
            }
        }

        log.debug("[enableAndroidMarket] - resolveMarketInfoList=%s", resolveMarketInfoList);

        if ((resolveMarketInfoList != null) && (!resolveMarketInfoList.isEmpty())) {
            // --------------------------------------------------------------------------------------------
            // determine which components are to be used for enabling/disabling the android market
            // --------------------------------------------------------------------------------------------

            result = updateMarketPackageComponents(desiredState);
        } else {
            // if we reach this point then we can't resolve the market .. so the application is likely to
            // be fully disabled?
            if ((resolveMarketInfoList == null) && (desiredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
                log.warn("enableAndroidMarket() - market already in-accessible");
            } else {
                log.warn("enableAndroidMarket() - attempting fall-back method ..");
                result = updateMarketComponentForce(desiredState);
            }
        }

        return result;
    }

    private boolean updateMarketComponentForce(final int desiredState) {
        // --------------------------------------------------------------------------------------------
        // There are different packages known to be associated with the market, the purpose of this is to
        // disable / enable different variants of the market application, so we try to update all known variants!
        // --------------------------------------------------------------------------------------------

        updateApplicationState(desiredState, "com.android.vending");
        // Both calls go through updateApplicationState, which logs and ignores failures such as a
        // package that is not installed.
        updateApplicationState(desiredState, "google.android.finsky");

        // For example, a disable request after which the query still returns activities gives
        // false.
        return ((desiredState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) && (isAndroidMarketEnabled()))
                || ((desiredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && (!isAndroidMarketEnabled()));
    }

    private boolean updateMarketPackageComponents(final int desiredState) {
        // Returns false for a null or empty list, or when the market does not resolve as desired
        // afterwards. Per-package failures are only logged, so success is judged by resolving again.
        boolean result = true;

        Assert.notNull(resolveMarketInfoList, "Resolve info list cannot be null!");
        if ((resolveMarketInfoList != null) && (!resolveMarketInfoList.isEmpty())) {
            for (ResolveInfo resolveInfo : resolveMarketInfoList) {
                // The whole package is switched, not just the resolved activity. A package with
                // several resolved activities is updated once for each of them.
                final String resolvePackageName = resolveInfo.activityInfo.packageName;
                updateApplicationState(desiredState, resolvePackageName);
            }
            result = ((desiredState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) && (isAndroidMarketEnabled()))
                    || ((desiredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && (!isAndroidMarketEnabled()));
        } else {
            log.warn("[%s] [updateMarketPackageComponents] - failed, invalid market resolve list", getClass());
            result = false;
        }

        return result;
    }

    private void updateApplicationState(final int desiredState, final String packageName) {
        if ((packageName != null) && (packageName.length() > 0)) {
            log.info("[%s] [updateApplicationState] - updating application pkg=%s", getClass(), packageName);

            try {
                // Flag 0 leaves out DONT_KILL_APP, so a running app in the package may be stopped
                // when its state changes.
                packageManager.setApplicationEnabledSetting(packageName, desiredState, 0);
            } catch (Exception e) {
                // Catching here keeps one failing package from stopping the rest. The final result
                // comes from resolving again, not from these calls.
                log.error("[%s] [updateApplicationState] - err, e=%s", getClass(), e.getMessage());
            }
        }
    }
}
