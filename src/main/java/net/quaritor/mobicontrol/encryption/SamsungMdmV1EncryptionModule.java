package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's storage encryption through its miscellaneous policy (MDM 1 to 2.1).
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM1, Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21})
@Id("encryption")
public class SamsungMdmV1EncryptionModule extends MdmEncryptionModule {
    @Override
    protected Class<? extends EncryptionManager> getEncryptionManager() {
        return MdmV1EncryptionManager.class;
    }

    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getEncryptionProcessor() {
        return SamsungStorageEncryptionProcessor.class;
    }
}
