/*
 * Processor whose three hooks do nothing: pre-processing of internal storage, pre-processing of
 * external storage and the common encryption step. Only behaviour inherited from
 * BaseStorageEncryptionProcessor remains. It takes the same dependencies as the other processors,
 * so MdmEncryptionModule.getEncryptionProcessor can bind it in their place.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

public class GenericEncyptionProcessor extends BaseStorageEncryptionProcessor {
    @Inject
    public GenericEncyptionProcessor(Context context,
                                     EncryptionManager encryptionManager,
                                     StorageEncryptionSettingsStorage encryptionSettingsStorage,
                                     EncryptionPolicyNotificationManager encryptionPolicyNotificationManager,
                                     ExecutionPipeline executionPipeline,
                                     Logger logger) {
        super(context, encryptionManager, encryptionSettingsStorage, encryptionPolicyNotificationManager, executionPipeline, logger);
    }

    /**
     * Never throws, despite the declared EncryptionException.
     */
    @Override
    public void doEncryptionCommon(boolean enable, boolean isInternal) throws EncryptionException {
        // do nothing on generic encryption
    }

    @Override
    public void preProcessExternalStorage(boolean enable) throws EncryptionException {
        // do nothing
    }

    @Override
    public void preProcessInternalStorage(boolean enable) throws EncryptionException {
        // do nothing
    }
}
