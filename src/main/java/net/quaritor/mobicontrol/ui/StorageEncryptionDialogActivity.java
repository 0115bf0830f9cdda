/*
 * Asks the user to confirm encryption or decryption of internal or external storage. The choice
 * arrives in the isEncrypt and isInternalStorage intent extras. setTextMessages builds the dialog
 * text from those extras and the battery check. On OK the processor runs a pre-step for the chosen
 * storage, then the common step, then the post-step. A failure in the pre-step or common step is
 * logged and reported on the message bus, and the post-step still runs.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.encryption.BaseStorageEncryptionProcessor;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;

public class StorageEncryptionDialogActivity extends PolicyDialogActivity {

    @Inject
    private MessageBus messageBus;

    @Inject
    private BaseStorageEncryptionProcessor storageEncryptionProcessor;

    @Override
    protected void setTextMessages(final MessageBoxDialog msg) {
        // The launching intent must carry an extras bundle. A missing isEncrypt key reads as false
        // and selects the decryption texts.
        boolean mode = getIntent().getExtras().getBoolean("isEncrypt");
        boolean isBatterySufficient = storageEncryptionProcessor.isBatteryStatusSufficient();

        getLogger().debug("[%s][setTextMessages] isEncrypt=%s, isBatterySufficient=%s",
                getClass().getSimpleName(), mode, isBatterySufficient);

        if (mode) {
            msg.setTitle(getString(R.string.title_encrypt));
            // With low battery the encryption prompt is replaced by a battery warning, which is
            // still formatted with the storage name.
            if (isBatterySufficient) {
                msg.setMessage(getMessage(getString(R.string.content_encrypt)));
            } else {
                msg.setMessage(getMessage(getString(R.string.verify_battery)));
            }
        } else {
            msg.setTitle(getString(R.string.title_decrypt));
            // The decryption text is used unformatted, and the battery level is not considered.
            msg.setMessage(getString(R.string.content_decrypt));
        }
    }

    /**
     * Inserts the storage name into the template's placeholder. For external storage on a device
     * whose manufacturer name contains Motorola, the formatted text is replaced entirely by a
     * dedicated warning.
     */
    private String getMessage(final String unFormattedString) {
        boolean isEncryptInternalStorage = getIntent().getExtras().getBoolean("isInternalStorage");
        String baseMessage;
        if (isEncryptInternalStorage) {
            baseMessage = String.format(unFormattedString, getString(R.string.system_storage));
        } else {
            baseMessage = String.format(unFormattedString, getString(R.string.external_storage));
        }

        if (!isEncryptInternalStorage && OsVersion.getManufacturerName().contains("Motorola")) {
            baseMessage = getString(R.string.encryption_moto_warning);
        }
        return baseMessage;
    }

    @Override
    protected boolean doFinishOnPause() {
        return true;
    }

    @Override
    protected void onMessageBoxOkPressed() {
        final Bundle extras = getIntent().getExtras();

        Assert.notNull(extras, "extras parameter can't be null.");

        final boolean isEncrypt = extras.getBoolean("isEncrypt");
        final boolean isInternalStorage = extras.getBoolean("isInternalStorage");

        getLogger().debug("[%s] Got request for %s storage %s", getClass().getSimpleName(),
                isInternalStorage ? "internal" : "external",
                isEncrypt ? "encryption" : "decryption");

        try {
            if (isInternalStorage) {
                storageEncryptionProcessor.preProcessInternalStorage(isEncrypt);
            } else {
                storageEncryptionProcessor.preProcessExternalStorage(isEncrypt);
            }

            storageEncryptionProcessor.doEncryptionCommon(isEncrypt, isInternalStorage);
        } catch (Exception ex) {
            getLogger().error("Error processing encryption/decryption, err=%s", ex);

            // The warning text embeds the exception and is sent as a DEVICE_ERROR event at WARN
            // level.
            messageBus.sendMessageSilently(DsMessage.make(
                    getString(R.string.str_err_sdcard_generic, ex), McEvent.DEVICE_ERROR, LogLevel.WARN));
        }

        // Runs after the try block whether or not it threw, and always for the same storage type
        // as the pre-step.
        if (isInternalStorage) {
            storageEncryptionProcessor.postProcessInternalStorage(isEncrypt);
        } else {
            storageEncryptionProcessor.postProcessExternalStorage(isEncrypt);
        }
    }
}
