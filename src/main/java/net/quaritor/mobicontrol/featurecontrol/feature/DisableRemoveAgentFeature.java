/*
 * Boolean device feature whose enabled state is the inverse of EnterpriseDeviceManager's
 * admin-removable flag. Both the read and the write go straight to the device manager, so the
 * reported state is whatever the device currently holds.
 */
package net.quaritor.mobicontrol.featurecontrol.feature;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableRemoveAgentFeature extends BooleanBaseFeature
{
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    
    @Inject
    public DisableRemoveAgentFeature(SettingsStorage settingsStorage, Logger logger, EnterpriseDeviceManager enterpriseDeviceManager)
    {
        super(settingsStorage, createKey("DisableRemoveAgent"), logger);
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }
    
    public boolean isFeatureEnabled()
    {
        return !this.enterpriseDeviceManager.getAdminRemovable();
    }
    
    protected void setFeatureState(boolean expectedState)
    {
        // The inversion keeps both directions consistent. setFeatureState(true) calls
        // setAdminRemovable(false), which isFeatureEnabled then reads back as true.
        this.enterpriseDeviceManager.setAdminRemovable(!expectedState);
    }
}
