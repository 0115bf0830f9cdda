/*
 * Content observer that re-applies a restriction after a settings change. While its feature is
 * active and the preference has been turned back on, it turns the preference off again. It then
 * shows the feature's toast through FeatureToaster, which drops repeats within its timeout. It
 * holds the feature it serves and calls that feature's protected preference methods.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.database.ContentObserver;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 *
 *  SettingsPreferenceObserver is observer on Devices Pref settings
 *
 */
public class SettingsPreferenceObserver extends ContentObserver {

    private final Logger logger;

    private final SettingsPreferenceBaseFeature preferenceFeature;

    private final FeatureToaster toaster;

    /**
     *Creates a content observer.
     */
    protected SettingsPreferenceObserver(final SettingsPreferenceBaseFeature preferenceFeature, final Logger logger, final FeatureToaster toaster) {
        // No Handler is passed, so onChange is not posted to a looper and runs on whichever thread
        // delivers the notification.
        super(null);
        this.logger = logger;
        
        Assert.notNull(preferenceFeature, "preferenceFeature parameter can't be null.");
        Assert.notNull(toaster, "toaster parameter can't be null.");

        this.preferenceFeature = preferenceFeature;
        this.toaster = toaster;
    }

    @Override
    public void onChange(final boolean selfChange) {
        // Notifications flagged as self changes are ignored.
        if(!selfChange) {

            final Context context = preferenceFeature.getContext();

            logger.debug("[SettingsPreferenceObserver][onChange] Feature uri: %s, current state: %s", preferenceFeature.getObserverUri(), preferenceFeature.isFeatureEnabled());

            if(preferenceFeature.isFeatureEnabled()) {
                if (preferenceFeature.isPreferenceEnabled(context)) {

                    // This write can itself trigger another notification; on that pass the
                    // preference is already off, so nothing further happens.
                    preferenceFeature.setPreferenceEnabled(context, false);

                    logger.debug("[SettingsPreferenceObserver][onChange] Disabling feature");
                    toaster.showRestrictionMessage(preferenceFeature.getToastMessage());

                }
            }
        }
    }
}
