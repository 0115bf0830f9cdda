package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Plus: the platform's password policy with the management API's additions.
 */
@CompatiblePlatform(min = 11)
@Id("auth")
@PlatformSignatureRequired
public class EnterpriseMdmAuthModule extends BaseAuthModule {
    @Override
    protected Class<? extends PasswordPolicyManager> getPasswordPolicyManager() {
        return EnterpriseMdmPolicyManager.class;
    }

    @Override
    protected Class<? extends PasswordPolicyStorage> getPasswordPolicyStorage() {
        return MdmPasswordPolicyStorage.class;
    }
}
