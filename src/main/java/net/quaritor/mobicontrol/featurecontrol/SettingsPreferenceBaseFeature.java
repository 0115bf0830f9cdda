/*
 * Base for boolean features that hold an Android settings preference off while the feature is
 * active and give it back afterwards. When the feature turns on, setFeatureState saves the user's
 * value, forces the preference off and registers a SettingsPreferenceObserver. Turning it off
 * unregisters the observer and restores the saved value. The observer calls back into
 * isPreferenceEnabled and setPreferenceEnabled, which subclasses implement for one concrete
 * setting. An optional observer URI, set through initObserver before activation, narrows
 * registration from the whole System and Secure settings tables to that one URI.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 *  SettingsPreferenceBaseFeature class contains all the common logic for Devices Settings
 *  Preferences.
 *
 */
public abstract class SettingsPreferenceBaseFeature extends BooleanBaseFeature {

    private final Context context;
    /**
     * The preference value seen when the feature last went from inactive to active; it is written
     * back on deactivation.
     */
    private boolean lastPrefValue;

    /**
     * Prevents registering the same observer twice or unregistering one that is not registered.
     */
    private boolean isObserverRegistered;

    private SettingsPreferenceObserver preferenceObserver = null;
    private Uri observerUri = null;

    /**
     * True while the restriction is active; isFeatureEnabled reports this value, not the
     * preference itself.
     */
    protected boolean featureState;

    private final FeatureToaster toaster;

    protected SettingsPreferenceBaseFeature(@NotNull Context context, @NotNull SettingsStorage settingsStorage, @NotNull String featureKeyName, @NotNull FeatureToaster toaster, @NotNull Logger logger, boolean useDefaultObserver) {
        super(settingsStorage, createKey(featureKeyName), logger);

        this.context = context;
        this.toaster = toaster;

        lastPrefValue = false;

        // Without the default observer a subclass must call setSettingsObserver or initObserver,
        // otherwise addObserver does nothing and user changes are not reverted.
        if (useDefaultObserver) {
            preferenceObserver = new SettingsPreferenceObserver(this, logger, toaster);
        }
    }

    protected Uri getObserverUri(){
        return observerUri;
    }

    protected void setObserverUri(final Uri uri){
        observerUri = uri;
    }

    protected SettingsPreferenceObserver getSettingsObserver() {
        return preferenceObserver;
    }

    protected final void setSettingsObserver(@Nullable final SettingsPreferenceObserver preferenceObserver) {
        // Only the first observer sticks: once one exists, later calls are ignored even with a
        // different observer; passing null installs the default observer.
        if (getSettingsObserver() == null) {
            this.preferenceObserver = (preferenceObserver == null) ? new SettingsPreferenceObserver(this, getLogger(), toaster) : preferenceObserver;
            getLogger().debug("[%s] Preference observer set to %s", getClass().getSimpleName(), this.preferenceObserver);
        }
    }

    protected void initObserver(Uri settingUri, SettingsPreferenceObserver observerSettings) {
        setSettingsObserver(observerSettings);
        // The URI is read only when addObserver registers, so setting it after registration has no
        // effect until the observer is removed and added again.
        setObserverUri(settingUri);
    }

    // -----------------------------------------------------------------------------
    // implementation
    // -----------------------------------------------------------------------------

    @Override
    public boolean isFeatureEnabled() {
        return featureState;
    }

    @Override
    protected void setFeatureState(boolean newState) throws DeviceFeatureException {

        // Example: preference on, feature off. Activating saves true, turns the preference off and
        // registers. A second activation keeps the saved true. Deactivating finds saved true
        // differs from current false and sets it back to true.
        final boolean wasActive = featureState;
        featureState = newState;

        if(featureState) {

            final boolean lastPref = isPreferenceEnabled(getContext());

            // Only the inactive-to-active transition records the value, since on a repeated
            // activation the preference has already been forced off and saving would overwrite the
            // user's value with false.
            if (!wasActive) {
                saveLastPrefValue(lastPref);
            }

            if(lastPref) {
                setPreferenceEnabled(getContext(), false);
            }

            addObserver();

        } else {

            removeObserver();

            // Restore is skipped when the feature was not active or the preference already equals
            // the saved value, so no needless write occurs.
            if (wasActive && getLastPrefValue() != isPreferenceEnabled(getContext())) {
                setPreferenceEnabled(getContext(), getLastPrefValue());
            }
        }
    }

    protected abstract boolean isPreferenceEnabled(final Context context );
    protected abstract void setPreferenceEnabled(final Context context, final boolean enabled );

    protected Context getContext() {
        return context;
    }

    protected boolean getLastPrefValue() {
        return lastPrefValue;
    }

    protected void saveLastPrefValue(final boolean lastPrefValue) {
        this.lastPrefValue = lastPrefValue;
    }

    protected void addObserver() {
        if (preferenceObserver != null && !isObserverRegistered) {
            final ContentResolver cr = context.getContentResolver();
            if (getObserverUri() == null) {
                // With no URI, registration covers Settings.System and Settings.Secure including
                // descendant URIs, so any change in either table reaches the observer.
                cr.registerContentObserver(
                        Settings.System.CONTENT_URI, true, preferenceObserver);
                cr.registerContentObserver(
                        Settings.Secure.CONTENT_URI, true, preferenceObserver);
                getLogger().debug("[%s] Observer registered as Uri global", getClass().getSimpleName());
            } else {
                registerForUriNotification(cr, getObserverUri());
            }
            isObserverRegistered = true;
        }
    }

    protected void removeObserver() {
        final ContentResolver cr = context.getContentResolver();

        if(preferenceObserver != null && isObserverRegistered) {
            // A single unregister removes the observer from every URI it was registered on,
            // including both tables above.
            cr.unregisterContentObserver(preferenceObserver);
            getLogger().debug("[%s] Observer unregistered", getClass().getSimpleName());
            isObserverRegistered = false;
        }
    }

    private void registerForUriNotification(ContentResolver cr, Uri uri){
        final String[] projection = { "name", "value" };
        // The query only supplies a cursor to attach the notification URI to; its rows are never
        // read, and a null cursor just skips that step.
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.setNotificationUri(cr, uri);
        }
        // Registered without descendants, so only changes to exactly this URI notify the observer.
        cr.registerContentObserver(getObserverUri(), false, preferenceObserver);
        getLogger().debug("[%s] Observer registered as Uri %s", getClass().getSimpleName(), getObserverUri());
        if (cursor != null) {
            cursor.close();
        }
    }
}
