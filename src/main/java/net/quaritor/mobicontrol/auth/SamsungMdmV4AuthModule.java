package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import java.util.Set;

/**
 * The maker's password policy: also sequence lengths, change length and visibility (MDM 4).
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("auth")
public class SamsungMdmV4AuthModule extends BaseAuthModule {
    @Override
    protected Class<? extends PasswordPolicyManager> getPasswordPolicyManager() {
        return MdmV4PasswordPolicyManager.class;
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
