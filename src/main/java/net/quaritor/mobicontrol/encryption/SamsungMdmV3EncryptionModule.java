package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's storage encryption through its security policy (MDM 3 and later).
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("encryption")
public class SamsungMdmV3EncryptionModule extends MdmEncryptionModule {
    @Override
    protected Class<? extends EncryptionManager> getEncryptionManager() {
        return MdmV3EncryptionManager.class;
    }

    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getEncryptionProcessor() {
        return SamsungStorageEncryptionProcessor.class;
    }
}
