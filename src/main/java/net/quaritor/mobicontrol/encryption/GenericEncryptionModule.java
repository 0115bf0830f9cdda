package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.module.Id;

/**
 * Without a management API the agent can't encrypt storage: the policy is kept and reported as
 * unsupported.
 */
@Id("encryption")
public class GenericEncryptionModule extends MdmEncryptionModule {
    @Override
    protected Class<? extends EncryptionManager> getEncryptionManager() {
        return GenericEncryptionManager.class;
    }

    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getEncryptionProcessor() {
        return GenericEncyptionProcessor.class;
    }
}
