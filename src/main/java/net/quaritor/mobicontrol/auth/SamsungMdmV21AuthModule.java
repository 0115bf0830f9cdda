package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import java.util.Set;

/**
 * The maker's password policy: complex characters, expiry and history through the password policy (MDM 2.1 and 3).
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3})
@Id("auth")
public class SamsungMdmV21AuthModule extends BaseAuthModule {
    @Override
    protected Class<? extends PasswordPolicyManager> getPasswordPolicyManager() {
        return MdmV21PasswordPolicyManager.class;
    }

    @Override
    protected Class<? extends PasswordPolicyStorage> getPasswordPolicyStorage() {
        return MdmPasswordPolicyStorage.class;
    }

    @Override
    protected Set<PasswordQuality> getPasswordQualities() {
        return qualities(true);
    }
}
