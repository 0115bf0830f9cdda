/*
 * Contract through which the speed lockdown applies a lockdown profile, reporting failure as
 * LockDownException.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import net.quaritor.mobicontrol.lockdown.LockDownException;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;

public interface LockdownSpeedSwitcher {

	public void switchProfile(LockdownProfile speedProfile) throws LockDownException;
}
