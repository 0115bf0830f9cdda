/*
 * Guice module base that registers the storage encryption feature: the __setencryption script
 * command, the HardwareEncryptionCaps snapshot item and the ENCRYPTION pending-action worker. It
 * also binds the listener, notification manager, manager and processor as singletons. Subclasses
 * choose the concrete EncryptionManager and processor classes through the two abstract methods,
 * which configure calls while binding.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.snapshot.EncryptionStatus;

/**
 * Base module with storage encryption bindings
 */
public abstract class MdmEncryptionModule extends FeatureModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("__setencryption").to(EncryptStorageCommand.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding("HardwareEncryptionCaps").to(EncryptionStatus.class);

        bind(StorageEncryptionListener.class).in(Singleton.class);
        bind(EncryptionPolicyNotificationManager.class).in(Singleton.class);
        // Singleton scope means that every class injected with EncryptionManager shares one
        // instance.
        bind(EncryptionManager.class).to(getEncryptionManager()).in(Singleton.class);
        bind(BaseStorageEncryptionProcessor.class).to(getEncryptionProcessor()).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.ENCRYPTION).to(StorageEncryptionPendingActionFragment.class);
    }

    protected abstract Class<? extends EncryptionManager> getEncryptionManager();

    protected abstract Class<? extends BaseStorageEncryptionProcessor> getEncryptionProcessor();
}
