package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * The platform's password policy before Android 3.0: quality, length, lock time and wipe count.
 */
@CompatiblePlatform(max = 10)
@Id("auth")
public class GenericAuthModule extends BaseAuthModule {
    @Override
    protected Class<? extends PasswordPolicyManager> getPasswordPolicyManager() {
        return GenericPasswordPolicyManager.class;
    }

    @Override
    protected Class<? extends PasswordPolicyStorage> getPasswordPolicyStorage() {
        return GenericPasswordPolicyStorage.class;
    }
}
