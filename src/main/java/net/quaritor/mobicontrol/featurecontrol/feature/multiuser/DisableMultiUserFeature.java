/*
 * Turns support for multiple device users into an on/off feature where enabled means multiple
 * users are not allowed. Both methods fetch MultiUserManager from the context on each call and
 * catch lookup and support failures, logging them instead of propagating. setFeatureState changes
 * the device only when multi-user is supported and the current state differs from the requested
 * one.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.multiuser;

import android.app.enterprise.multiuser.MultiUserManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableMultiUserFeature extends BooleanBaseFeature {

    private static final String DISABLE_MULTI_USER = "DisableMultiUser";

    private final Context context;

    @Inject
    public DisableMultiUserFeature(@NotNull final Context context,
                                         @NotNull final SettingsStorage settingsStorage,
                                         @NotNull final Logger logger) {
        super(settingsStorage, createKey(DISABLE_MULTI_USER), logger);
        this.context = context;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Starts false, so any failure to reach MultiUserManager reports the feature as off
        // instead of throwing.
        boolean featureEnabled = false;
        try {
            final MultiUserManager multiUserManager = MultiUserManager.getInstance(context);
            featureEnabled = !multiUserManager.multipleUsersAllowed();
        } catch (final UnsupportedOperationException ex) {
            getLogger().warn("[DisableMultiUserFeature][isFeatureEnabled] Multiuser is not supported, %s", ex.getMessage());
        } catch (final Exception ex) {
            getLogger().warn("[DisableMultiUserFeature][isFeatureEnabled] No MultiuserManager, %s", ex.getMessage());
        } catch (final NoClassDefFoundError error) {
            getLogger().warn("[DisableMultiUserFeature][isFeatureEnabled] Multiuser is not supported, %s", error.getMessage());
        }
        return featureEnabled;
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        try {
            final MultiUserManager multiUserManager = MultiUserManager.getInstance(context);
            // When the device reports no multi-user support, nothing is changed and only a warning
            // is logged.
            if (multiUserManager.multipleUsersSupported()) {
                getLogger().debug("[DisableMultiUserFeature][setFeatureState] Current state: %s, new state: %s", isFeatureEnabled(), expectedState);
                // isFeatureEnabled is queried again rather than reused from the log line. It
                // swallows its own failures, so a lookup error makes it return false. Only a
                // differing state reaches allowMultipleUsers, with the flag negated.
                if (isFeatureEnabled() != expectedState) {
                    getLogger().debug("[DisableMultiUserFeature][setFeatureState] Setting new state: %s", expectedState);
                    multiUserManager.allowMultipleUsers(!expectedState);
                }
            } else {
                getLogger().warn("[DisableMultiUserFeature][setFeatureState] Multiple users are not supported");
            }
        } catch (final UnsupportedOperationException ex) {
            getLogger().warn("[DisableMultiUserFeature][setFeatureState] Multiuser is not supported, %s", ex.getMessage());
        } catch (final DeviceFeatureException e) {
            throw e;
        } catch (final Exception ex) {
            getLogger().warn("[DisableMultiUserFeature][isFeatureEnabled] No MultiuserManager, %s", ex.getMessage());
        }
    }
}
