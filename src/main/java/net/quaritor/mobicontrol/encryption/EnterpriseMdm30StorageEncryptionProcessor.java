/*
 * Processor for EnterpriseMdm30 devices that hands pre-processing straight to the injected
 * EncryptionManager and carries out the encryption step by launching an activity. The pre-process
 * hooks catch nothing, so an EncryptionException that the manager raises, such as for a refused
 * state change, goes back to the caller.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

public class EnterpriseMdm30StorageEncryptionProcessor extends BaseStorageEncryptionProcessor {

    @Inject
    public EnterpriseMdm30StorageEncryptionProcessor(Context context,
                                                     EncryptionManager encryptionManager,
                                                     StorageEncryptionSettingsStorage encryptionSettingsStorage,
                                                     EncryptionPolicyNotificationManager encryptionPolicyNotificationManager,
                                                     ExecutionPipeline executionPipeline,
                                                     Logger logger) {
        super(context, encryptionManager, encryptionSettingsStorage, encryptionPolicyNotificationManager, executionPipeline, logger);
    }

    @Override
    public void preProcessExternalStorage(boolean enable) throws EncryptionException {
        // No current-state check is made here; the manager decides whether to act or throw.
        getEncryptionManager().setExternalStorageEncryption(enable);
    }

    @Override
    public void preProcessInternalStorage(boolean enable) throws EncryptionException {
        getEncryptionManager().setInternalStorageEncryption(enable);
    }

    @Override
    public void doEncryptionCommon(boolean enable, boolean isInternal) {
        getLogger().debug("[EnterpriseMdm30StorageEncryptionProcessor][doEncryptionCommon] Dump Info {isEncrypt=%s, isInternalStorage=%s}", enable, isInternal);
        // The intent comes from the base class helper, built from both flags.
        getContext().startActivity(createEncryptionActivityIntent(enable, isInternal));
    }
}
