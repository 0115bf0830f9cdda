/*
 * Rebuilds account names for images that swap user and email: the email's local part becomes the
 * user name, and the given user name joined to the email's domain becomes the email.
 */
package net.quaritor.mobicontrol.email.exchange;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public class UserNameBrokenCorrector implements UserNameCorrector {
	private static final Pattern EMAIL_SPLITTER = Pattern.compile("@");
	private static final int LOCAL_PART = 0;
	private static final int DOMAIN_PART = 1;

	@Override
	public UserData getCorrectUserData(final String userName, final String email, final Logger logger) {
		logger.info("[MdmV2ExchangeActiveSyncManager][doCreateAccount] - User names correction is required: original email='%s', original user='%s'", email, userName);
		final String[] emailParts = EMAIL_SPLITTER.split(email);
		// An address with no '@' splits into one part and fails this check, while "a@b@c" passes
		// and uses only "a" and "b".
		Assert.isTrue(emailParts.length >= 2, "Invalid email: " + email);
		return new UserData(emailParts[LOCAL_PART], userName + '@' + emailParts[DOMAIN_PART]);
	}
}
