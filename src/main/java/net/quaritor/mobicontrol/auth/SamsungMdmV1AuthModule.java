package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import java.util.Set;

/**
 * The maker's password policy: complex characters, expiry and history through the device manager (MDM 1 and 2).
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM1, Mdm.SAMSUNG_MDM2})
@Id("auth")
public class SamsungMdmV1AuthModule extends BaseAuthModule {
    @Override
    protected Class<? extends PasswordPolicyManager> getPasswordPolicyManager() {
        return MdmV1PasswordPolicyManager.class;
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
