package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Gives the user name and e-mail address an Exchange account is created with on this device's
 * image.
 */
public interface UserNameCorrector {

    UserData getCorrectUserData(String userName, String email, Logger logger);

    /**
     * The user name and e-mail address to create the account with.
     */
    final class UserData {
        private final String userName;
        private final String email;

        public UserData(final String userName, final String email) {
            this.userName = userName;
            this.email = email;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }
    }
}
