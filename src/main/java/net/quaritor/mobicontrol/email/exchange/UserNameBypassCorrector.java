/*
 * Returns the user name and email unchanged and ignores the logger.
 */
package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.logging.Logger;

public class UserNameBypassCorrector implements UserNameCorrector {
	@Override
	public UserData getCorrectUserData(final String userName, final String email, final Logger aLog) {
		return new UserData(userName, email);
	}
}
