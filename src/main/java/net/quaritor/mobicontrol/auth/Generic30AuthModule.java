package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * The platform's password policy from Android 3.0: also character classes, history and expiry.
 */
@CompatiblePlatform(min = 11)
@Id("auth")
public class Generic30AuthModule extends BaseAuthModule {
    @Override
    protected Class<? extends PasswordPolicyManager> getPasswordPolicyManager() {
        return Generic30PasswordPolicyManager.class;
    }

    @Override
    protected Class<? extends PasswordPolicyStorage> getPasswordPolicyStorage() {
        return GenericPasswordPolicyStorage.class;
    }
}
