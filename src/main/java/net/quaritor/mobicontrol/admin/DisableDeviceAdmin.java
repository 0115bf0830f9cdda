/*
 * Script command named devadmin that tells EnterpriseDeviceManager whether the agent's admin can
 * be removed, then logs the requested value next to the value read back.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;

public class DisableDeviceAdmin implements ScriptCommand{

    public static final String NAME = "devadmin";
    
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    
    @Inject
    public DisableDeviceAdmin(EnterpriseDeviceManager enterpriseDeviceManager) {
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public CommandResult execute(String[] args) {
    	
    	// An argument of "1" makes the admin not removable (false); any other value, including
    	// "0", allows removal. args must hold at least one element.
    	boolean state = "1".equals(args[0]) ? false : true;
    	enterpriseDeviceManager.setAdminRemovable(state);
    	
    	// Reading the value back after setting it shows whether the manager kept the requested
    	// value.
    	Log.d("soti", "setAdminRemovable set to: " + state
    			+ " can be removed: " + enterpriseDeviceManager.getAdminRemovable());
    	
    	// Always reports success, whatever value was read back.
    	return CommandResult.ok();
    }
}
