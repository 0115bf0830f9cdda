/*
 * Keeps the remove-agent flag in the context's default SharedPreferences under
 * "DisableRemoveAgent" and enforces it through the polling blacklist processor. Setting true
 * stores the flag and applies a blacklist profile, named after the same key, that blocks the
 * device-admin settings component. Setting false stores the flag and removes that profile. Both
 * accessors are synchronized on the instance, so a state read cannot run in the middle of an
 * update.
 */
package net.quaritor.mobicontrol.featurecontrol.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class Enterprise22DisableRemoveAgentFeature extends BooleanBaseFeature
{
    public static final String DB_NAME = "DisableRemoveAgent";
    /**
     * Component in package/.Class form naming the platform screen where device administrators are
     * added or removed. Blocking it keeps users off that screen.
     */
    private static final String SETTINGS_DEVICE_ADMIN = "com.android.settings/.DeviceAdminAdd";
    
    private final PollingBlacklistProcessor blacklistProcessor;
    private final SharedPreferences preferences;
    
    @Inject
    protected Enterprise22DisableRemoveAgentFeature(Context aContext, PollingBlacklistProcessor blacklistProcessor, SettingsStorage settingsStorage, Logger logger)
    {
        super(settingsStorage, createKey("DisableRemoveAgent"), logger);
        
        this.blacklistProcessor = blacklistProcessor;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
    }
    
    public synchronized boolean isFeatureEnabled()
            throws DeviceFeatureException
    {
        // Returns false when nothing has been stored yet.
        boolean state = this.preferences.getBoolean(DB_NAME, false);
        
        getLogger().debug("[Enterprise22DisableRemoveAgentFeature][isFeatureEnabled] Retrieving feature %s state = %s", new Object[] {DB_NAME, Boolean.valueOf(state) });
        return state;
    }
    
    protected synchronized void setFeatureState(boolean expectedState)
            throws DeviceFeatureException
    {
        getLogger().debug("[Enterprise22DisableRemoveAgentFeature][setFeatureState] Setting %s state to %s", new Object[] { DB_NAME, Boolean.valueOf(expectedState) });
        
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(DB_NAME, expectedState);
        // commit writes synchronously before the blacklist is touched, so the stored flag is
        // already updated even if applyProfile or removeProfile then throws.
        editor.commit();
        if (expectedState)
        {
            // The profile name equals DB_NAME, which is what lets removeProfile(DB_NAME) below
            // undo exactly this profile.
            this.blacklistProcessor.applyProfile(BlackListProfile.create(DB_NAME).addBlockedComponent(SETTINGS_DEVICE_ADMIN));
        }
        else
        {
            this.blacklistProcessor.removeProfile(DB_NAME);
        }
    }
}
